/*
 * JSONObject subclass for page properties, built empty or parsed from JSON text; the text
 * constructor throws JSONException when the text is malformed.
 */
package melnevex.lib.v3.reader.pdf;

import melnevex.lib.v3.reader.pdf.interactive.PListInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PDFPageProperty extends JSONObject {

    public PDFPageProperty() {

    }

    public PDFPageProperty(String src) throws JSONException {
        super(src);
    }

    public void parsePlist(PListInfo rootList) {
    }
}
