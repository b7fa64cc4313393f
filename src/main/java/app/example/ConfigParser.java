package app.example;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the ad server's XML answer. An ad document is
 * <pre>
 * &lt;ads&gt;
 *   &lt;ad id="..."&gt;
 *     &lt;settings baseHeight="250" extraCount="1" extraHeight="50"/&gt;
 *     &lt;items key="..."&gt;&lt;item key="..."&gt;value&lt;/item&gt;...&lt;/items&gt;
 *   &lt;/ad&gt;
 * &lt;/ads&gt;
 * </pre>
 * and each ad becomes an Entry in objects under its id. An error answer is
 * {@code <error code="204">message</error>} and is thrown as a VastException.
 */
public final class ConfigParser {

    /** One ad: its item maps by key, and its size settings. */
    public static final class Entry {
        public final HashMap<String, HashMap<String, Object>> itemsByKey = new HashMap<>();
        public final Settings settings = new Settings();
        /** True when the ad names a file that is already on the device. */
        public boolean isLocal;
    }

    /** The height of a video banner: a base height, plus extraHeight when there are extras. */
    public static final class Settings {
        public int baseHeight, extraCount, extraHeight;
    }

    /** The server answered with an error. */
    public static final class VastException extends Exception {
        public final AdEventListener.ErrorCode errorCode;

        VastException(AdEventListener.ErrorCode errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }
    }

    /** The answer is well-formed XML but not an ad document. */
    public static final class VastParseException extends Exception {
        VastParseException(String message) {
            super(message);
        }
    }

    public final Map<String, Object> objects = new HashMap<>();

    public ConfigParser(Reader reader) throws XmlPullParserException, IOException, VastException,
            VastParseException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(reader);
        parser.nextTag();
        if ("error".equals(parser.getName())) {
            int code = parseInt(parser.getAttributeValue(null, "code"));
            throw new VastException(errorCodeOf(code), parser.nextText());
        }
        if (!"ads".equals(parser.getName())) {
            throw new VastParseException("Not an ad document: " + parser.getName());
        }
        Entry entry = null;
        HashMap<String, Object> items = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) continue;
            String key = parser.getAttributeValue(null, "key");
            switch (parser.getName()) {
                case "ad":
                    String id = parser.getAttributeValue(null, "id");
                    if (id == null) throw new VastParseException("Ad without id");
                    entry = new Entry();
                    objects.put(id, entry);
                    break;
                case "settings":
                    if (entry == null) throw new VastParseException("Settings outside an ad");
                    entry.settings.baseHeight = parseInt(parser.getAttributeValue(null, "baseHeight"));
                    entry.settings.extraCount = parseInt(parser.getAttributeValue(null, "extraCount"));
                    entry.settings.extraHeight = parseInt(parser.getAttributeValue(null, "extraHeight"));
                    break;
                case "items":
                    if (entry == null || key == null) throw new VastParseException("Items without ad or key");
                    items = new HashMap<>();
                    entry.itemsByKey.put(key, items);
                    break;
                case "item":
                    if (items == null || key == null) throw new VastParseException("Item without items or key");
                    items.put(key, parser.nextText().trim());
                    break;
                default:
                    break;
            }
        }
        if (objects.isEmpty()) {
            throw new VastParseException("No ad in the answer");
        }
    }

    /** The server's error codes: 100/120/130 are integration faults, 140/150/204 no fill. */
    static AdEventListener.ErrorCode errorCodeOf(int code) {
        switch (code) {
            case 100:
            case 120:
            case 130:
                return AdEventListener.ErrorCode.INTEGRATION;
            case 140:
            case 150:
            case 204:
                return AdEventListener.ErrorCode.NO_FILL;
            default:
                return AdEventListener.ErrorCode.INTERNAL;
        }
    }

    private static int parseInt(String value) throws VastParseException {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new VastParseException("Not a number: " + value);
        }
    }
}
