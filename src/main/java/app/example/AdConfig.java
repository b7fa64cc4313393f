package app.example;

import android.content.Context;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * A banner or interstitial ad as the server describes it in JSON: its format and type, its size
 * in dp, its refresh interval in seconds, its HTML (primaryContent, or secondaryContent), whether
 * it needs the MRAID script; or the server's error code and message.
 */
public final class AdConfig {

    private final Context context;
    private final JSONObject json;

    public boolean requiresMraid;
    public int errorCode;
    public String errorMessage;
    public String adFormat = "", adType = "", primaryContent = "", secondaryContent = "";
    public int width, height, refreshInterval;

    public AdConfig(Context context, JSONObject json) {
        this.context = context;
        this.json = json;
    }

    /** Reads the fields; an error answer sets errorCode and errorMessage and throws IOException. */
    public void parse() throws IOException, JSONException {
        if (json.has("errorCode")) {
            errorCode = json.getInt("errorCode");
            errorMessage = json.optString("errorMessage", "");
            throw new IOException("The ad server answered error " + errorCode);
        }
        adFormat = json.optString("adFormat", "");
        adType = json.optString("adType", "");
        width = json.optInt("width", getScreenWidth(context));
        height = json.optInt("height", 50);
        refreshInterval = json.optInt("refreshInterval", 45);
        primaryContent = json.optString("primaryContent", "");
        secondaryContent = json.optString("secondaryContent", "");
        requiresMraid = json.optBoolean("requiresMraid", false);
    }

    /** The HTML to show: the primary content, else the secondary. */
    public String getContent() {
        return primaryContent.isEmpty() ? secondaryContent : primaryContent;
    }

    /** The screen's width in dp. */
    static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }
}
