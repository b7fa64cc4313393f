package app.example;

/**
 * The GitHub user and repository whose releases a GITHUB update source reads.
 */
public final class GithubRepo {
    public final String user;
    public final String repo;

    public GithubRepo(String user, String repo) {
        this.user = user;
        this.repo = repo;
    }
}
