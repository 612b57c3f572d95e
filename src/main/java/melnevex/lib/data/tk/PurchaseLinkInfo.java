/*
 * Carries the outcome of a purchase request, read from a JSON object: a success flag, a reference
 * code, an approve code and an error message.
 */
package melnevex.lib.data.tk;

import org.json.JSONObject;

public class PurchaseLinkInfo {
    private static final String APPROVE_CODE = "ApproveCode";
    private static final String ERROR_MESSAGE ="ErrorMessage";
    private static final String REFERRENCE_CODE ="ReferencCode";
    private static final String SUCCESS ="Success";

    private boolean _isSuccess;
    private String _referenceCode;
    private String _approveCode;
    private String _errorMessage;

    /**
     * Leaves every field at its Java default: false for the flag and null for the strings.
     */
    public PurchaseLinkInfo(){

    }

    public PurchaseLinkInfo(JSONObject data) {
        // The opt readers never throw, so a missing key gives false or an empty string rather than
        // failing the whole object.
        _isSuccess = data.optBoolean(SUCCESS);
        _referenceCode = data.optString(REFERRENCE_CODE);
        _approveCode = data.optString(APPROVE_CODE);
        _errorMessage = data.optString(ERROR_MESSAGE);
    }

    public boolean isSuccess() {
        return _isSuccess;
    }

    public String getReferrenceCode(){
        return _referenceCode;
    }

    public String getApproveCode(){
        return _approveCode;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }
}
