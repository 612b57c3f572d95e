/*
 * Adds two attached strings, read from "AttachData" and "AttachData2". Each is empty when its key
 * is missing, but both stay null after the no-argument constructor.
 */
package melnevex.lib.data;

import org.json.JSONObject;

public class PaymentCelcomQueryInfo extends CelcomInfo {
	
	private String _attachDate;
	private String _attachDate2;
	
	public PaymentCelcomQueryInfo() {
		super();		
	}
	
	public PaymentCelcomQueryInfo(JSONObject json) {
		super(json);
		_attachDate = json.optString("AttachData", "");
		_attachDate2 = json.optString("AttachData2", "");
	}
	
	public String getAttachDate() {
		return _attachDate;
	}
	
	public String getAttachDate2() {
		return _attachDate2;
	}
}
