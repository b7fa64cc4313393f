package app.example;

import java.io.Serializable;

public final class Credentials implements Serializable {
    public String entryText;
    public String entryTitle;
    public String entryBody;
    public String entryFooter;

    /**
     * Argument order matches field order: the intro's entry text, title, body and footer.
     */
    public Credentials(String entryText, String entryTitle, String entryBody, String entryFooter) {
        this.entryText = entryText;
        this.entryTitle = entryTitle;
        this.entryBody = entryBody;
        this.entryFooter = entryFooter;
    }
}
