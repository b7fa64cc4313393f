package app.example;

/**
 * The reply to one call of the survey SDK's server (see RegisterTask). hidden is private with no
 * accessor, so this class only stores it.
 */
public final class SurveyInfo {

    public int status;
    public String body;
    public String url;
    private boolean hidden;
    public String queueFileName;
    public boolean fromQueue = false;
    public boolean closable;
    public String color;
    public String label;
    public boolean failed = false;

    public SurveyInfo(int status, String body, String url, boolean hidden, String queueFileName, boolean fromQueue, boolean closable, String color, String label, boolean failed) {
        this.status = status;
        this.body = body;
        this.url = url;
        this.hidden = hidden;
        this.queueFileName = queueFileName;
        this.fromQueue = fromQueue;
        this.closable = closable;
        this.color = color;
        this.label = label;
        this.failed = failed;
    }
}
