/*
 * Carries one right-to-left flag, bound by Jackson or read from and written to a JSONObject under
 * the same isRtl key.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class RtlInfo {
    @JsonProperty("isRtl")
    private boolean isRtl;
    public RtlInfo() {
    }

    public RtlInfo(JSONObject json) {
        try {
            // getBoolean throws when the key is missing or can't be read as a boolean; the
            // exception is swallowed and isRtl stays false.
            isRtl = json.getBoolean("isRtl");
        } catch (JSONException e) {

        }
    }
    public boolean isRtl() {
        return isRtl;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("isRtl", isRtl);

        } catch (JSONException e) {

        }
        return json;
    }
}
