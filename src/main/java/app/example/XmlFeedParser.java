/*
 * Downloads an update feed over a URL connection and parses it with SAX, letting XmlHandler build
 * the UpdateInfo. parseFeed disables external entities where the parser supports it, opens the
 * stream through getInputStream, parses it and then closes it. Missing resources, unknown hosts,
 * refused connections and malformed XML all come back as null, which UpdateTask reports as
 * XML_ERROR. Other I/O failures are rethrown unchecked.
 */
package app.example;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

final class XmlFeedParser {
    private URL url;

    public XmlFeedParser(String feedUrl) {
        super();

        try {
            // A malformed URL string fails at construction, as an unchecked exception wrapping
            // MalformedURLException.
            this.url = new URL(feedUrl);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    private InputStream getInputStream() {
        InputStream inputStream = null;

        try {
            // The three failures caught below yield null rather than an exception; any other
            // IOException is wrapped and rethrown.
            URLConnection cn = this.url.openConnection();
            if (cn != null) {
                inputStream = cn.getInputStream();
            }
        } catch (FileNotFoundException | UnknownHostException | ConnectException unused) {

        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return inputStream;
    }

    public final UpdateInfo parseFeed() {
        SAXParserFactory parserFactory = null;
        InputStream inputStream = null;

        parserFactory = SAXParserFactory.newInstance();
        // Keep the remote feed from pulling in external entities
        try {
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException | SAXException unsupported) {
            // the parser does not know these features
        }
        inputStream = getInputStream();
        // A null stream skips parsing and the finally block, which would otherwise try to close
        // null.
        if (inputStream == null) {
            return null;
        } else {
            try {
                SAXParser parser = parserFactory.newSAXParser();
                XmlHandler handler = new XmlHandler();
                parser.parse(inputStream, handler);
                return handler.result;
            } catch (ParserConfigurationException | SAXException unused) {
                return null;
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                try {
                    // The stream is closed on every outcome once it exists, parse failures
                    // included; an error while closing is ignored.
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
