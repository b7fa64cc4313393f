package app.example;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of one POST. put overwrites an earlier value of the same key, so params reused for a
 * second request carry one device_info. toString is the form-encoded body.
 */
public final class RequestParams {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public void put(String key, String value) {
        // A null key or value is left out of the body.
        if (key != null && value != null) {
            fields.put(key, value);
        }
    }

    @Override
    public String toString() {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return body.toString();
    }
}
