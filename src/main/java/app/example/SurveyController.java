package app.example;

/**
 * Interface methods are implicitly public, so the explicit modifiers change nothing.
 */
public interface SurveyController {

    public void destroy();

    /**
     * @param category - The category of the action.
     * @param action   - The action name.
     * @param label    - The label of the action.
     */
    public void report(String category, String action, String label);

    /**
     * @param category - The category of the action.
     * @param action   - The action name.
     * @param label    - The label of the action.
     */
    public void track(String category, String action, String label);

    public String getState();

    public void reset();

    public void open();

    public void openUrl(String url);

    /*
    * @param key The name of the parameter.
    * @param value The value that is associated with the parameter.
    */
    public void setParam(String key, String value);

    public void setVisible(boolean visible);

    public void show();

    public void hide();

    public void close();

    public String getUrl();
}
