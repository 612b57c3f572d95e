/*
 * Keeps three format-support flags and converts them to and from org.json objects, with both
 * constructors starting every flag at false. The JSONObject constructor and parseToJson share the
 * SUPPORT_* keys, which differ from the names Jackson binds to the same fields.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentFormats {
    private int ID;

    @JsonProperty("supportsPdf")
    private boolean supportPdf;

    @JsonProperty("supportsEpub")
    private boolean supportEpub;

    @JsonProperty("supportsIxvavel")
    private boolean supportIxvavel;

    /**
     * These keys serve only the org.json path; for example the PDF key here is "supportPDF" while
     * Jackson reads "supportsPdf".
     */
    private static final String SUPPORT_PDF = "supportPDF";
    private static final String SUPPORT_EPUB = "supportEpub";
    private static final String SUPPORT_IXVAVEL = "supportIxvavel";

    public ContentFormats() {
        supportPdf = false;
        supportEpub = false;
        supportIxvavel = false;
    }

    public ContentFormats(JSONObject jObject) {
        supportPdf = false;
        supportEpub = false;
        supportIxvavel = false;
        try {
            // Order matters: if the PDF key is absent, the epub and ixvavel flags are never read
            // even when they are present.
            supportPdf = jObject.getBoolean(SUPPORT_PDF);
            supportEpub = jObject.getBoolean(SUPPORT_EPUB);
            supportIxvavel = jObject.getBoolean(SUPPORT_IXVAVEL);
        } catch (JSONException e) {
        }

    }

    public boolean isSupportPDF() {
        return supportPdf;
    }

    public boolean isSupportEpub() {
        return supportEpub;
    }

    public boolean isSupportIxvavel() {
        return supportIxvavel;
    }

    /**
     * Writes each flag under the same key the JSONObject constructor reads, so the output reads
     * back through that constructor.
     */
    public JSONObject parseToJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(SUPPORT_PDF, supportPdf);
            jsonObject.put(SUPPORT_EPUB, supportEpub);
            jsonObject.put(SUPPORT_IXVAVEL, supportIxvavel);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
