// Stand-in for the plist parser's SAX handler (android-plist-parser's PListXMLHandler, not served;
// the code names it com.longevitysoft.android.b.a.d_2): builds the value tree of an XML property list.
package com.longevitysoft.android.b.a;

import com.longevitysoft.android.b.a.a.a_2;
import com.longevitysoft.android.b.a.a.g_2;
import com.longevitysoft.android.b.a.a.h_2;
import com.longevitysoft.android.b.a.a.i_2;
import com.longevitysoft.android.b.a.a.k_2;
import com.longevitysoft.android.b.a.a.l_2;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayDeque;
import java.util.Deque;

public class d_2 extends DefaultHandler {

    private final Deque<i_2> containers = new ArrayDeque<i_2>();
    private final Deque<String> pendingKeys = new ArrayDeque<String>();
    private final StringBuilder text = new StringBuilder();
    private String key;
    private i_2 root;
    private h_2 plist;

    /** The parsed document, or null before a successful parse. */
    public h_2 a() {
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
            i_2 container = "dict".equals(tag) ? new com.longevitysoft.android.b.a.a.d_2() : new a_2();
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
                i_2 done = containers.pop();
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
                l_2 s = new l_2();
                s.a(value);
                add(s);
                return;
            }
            case "integer": {
                g_2 n = new g_2();
                try {
                    n.a(Integer.parseInt(value.trim()));
                } catch (NumberFormatException e) {
                    throw new SAXException("bad integer: " + value);
                }
                add(n);
                return;
            }
            case "real": {
                k_2 r = new k_2();
                try {
                    r.a(Float.parseFloat(value.trim()));
                } catch (NumberFormatException e) {
                    throw new SAXException("bad real: " + value);
                }
                add(r);
                return;
            }
            case "true":
                add(new i_2(com.longevitysoft.android.b.a.a.j_2.TRUE));
                return;
            case "false":
                add(new i_2(com.longevitysoft.android.b.a.a.j_2.FALSE));
                return;
            case "plist":
                plist = new h_2(root);
                return;
            default:
        }
    }

    private void add(i_2 value) {
        i_2 parent = containers.peek();
        if (parent == null) {
            root = value;
        } else if (parent instanceof a_2) {
            ((a_2) parent).add(value);
        } else if (key != null) {
            ((com.longevitysoft.android.b.a.a.d_2) parent).a().put(key, value);
            key = null;
        }
    }

    private static String tagOf(String localName, String qName) {
        return localName != null && !localName.isEmpty() ? localName : qName;
    }
}
