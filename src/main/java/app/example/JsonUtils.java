/*
 * Null-tolerant helpers for reading fields from org.json objects. getJsonString parses raw text
 * and passes the key to optStringOrNull; a parse or read failure is logged and comes back as null
 * instead of being thrown.
 */
package app.example;

import org.json.JSONObject;

public final class JsonUtils {


    private static String optStringOrNull(JSONObject jsonObj, String fieldName) {
        String result = null;
        try {
            // org.json's optString gives an empty string for a missing key, not null, so null here
            // only follows a caught exception.
            result = jsonObj.optString(fieldName);
        } catch (Exception e) {
            Logger.log(e);
        }
        return result;
    }

    public static JSONObject optJsonObject(JSONObject json, String fieldName) {
        return null == json ? null : json.optJSONObject(fieldName);
    }

    public final String getJsonString(String json, String key) {
        if (json == null) return null;
        String result = null;
        try {
            JSONObject jObj = new JSONObject(json);
            result = optStringOrNull(jObj, key);
        } catch (Exception e) {
            Logger.log(e);
        }
        return result;
    }
}
