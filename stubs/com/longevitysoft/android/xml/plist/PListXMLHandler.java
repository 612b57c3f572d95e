// Stand-in for the plist parser's SAX handler (android-plist-parser's PListXMLHandler, not served):
// builds the value tree of an XML property list.
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListObjectType;
import com.longevitysoft.android.xml.plist.domain.Real;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayDeque;
import java.util.Deque;

public class PListXMLHandler extends DefaultHandler {

    private final Deque<PListObject> containers = new ArrayDeque<PListObject>();
    private final Deque<String> pendingKeys = new ArrayDeque<String>();
    private final StringBuilder text = new StringBuilder();
    private String key;
    private PListObject root;
    private PList plist;

    /** The parsed document, or null before a successful parse. */
    public PList getPlist() {
        return plist;
    }

    @Override
    public void startDocument() {
        containers.clear();
        pendingKeys.clear();
        key = null;
        root = null;
        plist = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String tag = tagOf(localName, qName);
        text.setLength(0);
        if ("dict".equals(tag) || "array".equals(tag)) {
            PListObject container = "dict".equals(tag) ? new Dict() : new Array();
            pendingKeys.push(key == null ? "" : key);
            key = null;
            containers.push(container);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String tag = tagOf(localName, qName);
        String value = text.toString();
        text.setLength(0);
        switch (tag) {
            case "key":
                key = value;
                return;
            case "dict":
            case "array": {
                PListObject done = containers.pop();
                key = pendingKeys.pop();
                if (key.isEmpty()) {
                    key = null;
                }
                add(done);
                return;
            }
            case "string":
            case "date":
            case "data": {
                com.longevitysoft.android.xml.plist.domain.String s = new com.longevitysoft.android.xml.plist.domain.String();
                s.setValue(value);
                add(s);
                return;
            }
            case "integer": {
                com.longevitysoft.android.xml.plist.domain.Integer n = new com.longevitysoft.android.xml.plist.domain.Integer();
                try {
                    n.setValue(Integer.parseInt(value.trim()));
                } catch (NumberFormatException e) {
                    throw new SAXException("bad integer: " + value);
                }
                add(n);
                return;
            }
            case "real": {
                Real r = new Real();
                try {
                    r.setValue(Float.parseFloat(value.trim()));
                } catch (NumberFormatException e) {
                    throw new SAXException("bad real: " + value);
                }
                add(r);
                return;
            }
            case "true":
                add(new PListObject(PListObjectType.TRUE));
                return;
            case "false":
                add(new PListObject(PListObjectType.FALSE));
                return;
            case "plist":
                plist = new PList(root);
                return;
            default:
        }
    }

    private void add(PListObject value) {
        PListObject parent = containers.peek();
        if (parent == null) {
            root = value;
        } else if (parent instanceof Array) {
            ((Array) parent).add(value);
        } else if (key != null) {
            ((Dict) parent).getConfigMap().put(key, value);
            key = null;
        }
    }

    private static String tagOf(String localName, String qName) {
        return localName != null && !localName.isEmpty() ? localName : qName;
    }
}
