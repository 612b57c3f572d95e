/*
 * Extends the base class fields with a reference id. The id is read from "RefId" and is empty when
 * that key is missing or the object is built without JSON.
 */
package melnevex.lib.data;

import org.json.JSONObject;

public class PaymentCelcomInfo extends CelcomInfo {

	private String _refId;

	public PaymentCelcomInfo() {
		super();
		_refId ="";
	}
	
	public PaymentCelcomInfo(JSONObject json) {
		super(json);
		_refId = json.optString("RefId", "");
	}
	
	public String getRefId() {
		return _refId;
	}
}
