/*
 * Receives SAX parser callbacks and collects each element's text in one buffer. It keeps the last
 * latestVersion, url and releaseNotes values seen. endDocument builds the UpdateInfo only after
 * the whole feed has been parsed, so result is meaningful only once parsing has finished.
 */
package app.example;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads an update feed of the form
 * {@code <update><latestVersion>2.5</latestVersion><url>...</url><releaseNotes>...</releaseNotes></update>}.
 * result stays null when the feed names no latestVersion.
 */
final class XmlHandler extends DefaultHandler {
    UpdateInfo result;
    private final StringBuilder text = new StringBuilder();
    private String version;
    private URL url;
    private String releaseNotes;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Clearing at each start tag drops whitespace and text between tags, so a leaf element's
        // value starts empty.
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // The parser may deliver one element's text in several chunks, which is why each chunk is
        // appended.
        text.append(ch, start, length);
    }

    /**
     * A malformed url element is ignored; the version still counts.
     */
    @Override
    public void endElement(String uri, String localName, String qName) {
        String value = text.toString().trim();
        // Names are matched on qName, so a prefixed tag such as u:url does not match.
        if ("latestVersion".equals(qName)) {
            version = value;
        } else if ("url".equals(qName)) {
            try {
                url = new URL(value);
            } catch (MalformedURLException ignored) {
                url = null;
            }
        } else if ("releaseNotes".equals(qName)) {
            releaseNotes = value;
        }
        text.setLength(0);
    }

    @Override
    public void endDocument() {
        if (version != null) {
            result = new UpdateInfo(version, url, releaseNotes);
        }
    }
}
