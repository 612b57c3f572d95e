// Stand-in for the plist parser (android-plist-parser's PListXMLParser, not served): runs a SAX
// parse of a property list into the given handler.
package com.longevitysoft.android.xml.plist;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class PListXMLParser {

    private SAXParser parser;
    private PListXMLHandler handler;

    /** Prepares the SAX parser. */
    public void initParser() {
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
    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    /** Parses a property list given as text. */
    public void parse(String xml) throws IOException, SAXException {
        parse(new InputSource(new StringReader(xml)));
    }

    /** Parses a property list read from the stream. */
    public void parse(InputStream in) throws IOException, SAXException {
        parse(new InputSource(in));
    }

    private void parse(InputSource source) throws IOException, SAXException {
        if (parser == null || handler == null) {
            throw new IllegalStateException("parser not initialised or no handler set");
        }
        parser.parse(source, handler);
    }
}
