package melnevex.lib.data;

import org.json.JSONObject;

/**
 * Result of a Celcom registration: the result code and message of {@link CelcomInfo} plus the
 * reference id that a later registerByRefId call takes.
 */
public class RegisterCelcomInfo extends CelcomInfo {
    private final String refId;

    public RegisterCelcomInfo(JSONObject json) {
        super(json);
        refId = json.optString("RefId");
    }

    public String getRefId() {
        return refId;
    }
}
