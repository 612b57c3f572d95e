// Stand-in for the plist parser (android-plist-parser's PListXMLParser, not served; the code names
// it com.longevitysoft.android.b.a.e_2): runs a SAX parse of a property list into the given handler.
package com.longevitysoft.android.b.a;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class e_2 {

    private SAXParser parser;
    private d_2 handler;

    /** Prepares the SAX parser. */
    public void b() {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(false);
            factory.setNamespaceAware(false);
            try {
                // Plists name Apple's DTD; never fetch it.
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (Exception ignored) {
                // a parser without this feature loads no external DTD anyway
            }
            parser = factory.newSAXParser();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the handler that receives the parse. */
    public void a(d_2 handler) {
        this.handler = handler;
    }

    /** Parses a property list given as text. */
    public void a(String xml) throws IOException, SAXException {
        parse(new InputSource(new StringReader(xml)));
    }

    /** Parses a property list read from the stream. */
    public void a(InputStream in) throws IOException, SAXException {
        parse(new InputSource(in));
    }

    private void parse(InputSource source) throws IOException, SAXException {
        if (parser == null || handler == null) {
            throw new IllegalStateException("parser not initialised or no handler set");
        }
        parser.parse(source, handler);
    }
}
