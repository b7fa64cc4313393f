package app.example;

import java.io.Serializable;

public final class Credentials implements Serializable {
    public String text;
    public String title;
    public String body;
    public String footer;

    /**
     * Argument order matches field order: text, title, body, footer.
     */
    public Credentials(String text, String title, String body, String footer) {
        this.text = text;
        this.title = title;
        this.body = body;
        this.footer = footer;
    }
}
