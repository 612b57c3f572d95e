package melnevex.lib.data;

import org.json.JSONObject;

/**
 * The mobile number (MSISDN) and operator that the book service detects for the client's
 * connection; both are empty when the connection is not a mobile one.
 */
public class MobileDetectClientInfo {
    private final String msisdn;
    private final String operator;

    public MobileDetectClientInfo(JSONObject json) {
        msisdn = json.optString("MSISDN");
        operator = json.optString("Operator");
    }

    public String getMSISDN() {
        return msisdn;
    }

    public String getOperator() {
        return operator;
    }
}
