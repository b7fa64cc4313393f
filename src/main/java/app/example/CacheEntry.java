package app.example;

/**
 * One file of the survey page's cache: where it goes under the cache folder, where it comes from
 * (an app resource, a class-path resource or a URL) and its type (0 = raw file, else image).
 */
public final class CacheEntry {
    public String cachePath;
    public String resourceName;
    public String fileName;
    public String url;
    public int type;

    public CacheEntry(String cachePath, String resourceName, String fileName, String url, int type) {
        this.cachePath = cachePath;
        this.resourceName = resourceName;
        this.fileName = fileName;
        this.url = url;
        this.type = type;
    }
}
