package app.example;

/**
 * Holder for one survey's display settings. hidden is private with no accessor, so this class only
 * stores it.
 */
public final class SurveyInfo {

    public int id;
    public String serverUrl;
    public String title;
    private boolean hidden;
    public String text;
    public boolean enabled = false;
    public boolean closable;
    public String color;
    public String label;
    public boolean cancelable = false;

    public SurveyInfo(int id, String serverUrl, String title, boolean hidden, String text, boolean enabled, boolean closable, String color, String label, boolean cancelable) {
        this.id = id;
        this.serverUrl = serverUrl;
        this.title = title;
        this.hidden = hidden;
        this.text = text;
        this.enabled = enabled;
        this.closable = closable;
        this.color = color;
        this.label = label;
        this.cancelable = cancelable;
    }
}
