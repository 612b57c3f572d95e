/*
 * Turns one JSON object into a MagazineIssueInfo through its constructor; parseCore delegates to
 * parseMagazineIssue, which subclasses can override.
 */
package melnevex.lib.request;

import melnevex.lib.data.MagazineIssueInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MagazineIssueParser extends JsonConverter2 {

    @Override
    protected Object parseCore(JSONObject json) throws JSONException {
        return parseMagazineIssue(json);
    }

    protected MagazineIssueInfo parseMagazineIssue(JSONObject json) throws JSONException {
        return new MagazineIssueInfo(json);
    }
}
