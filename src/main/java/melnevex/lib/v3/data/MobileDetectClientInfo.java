/*
 * Reads MSISDN and MobileOperator from JSON; both are required, so a missing key throws
 * JSONException out of the constructor and no object is made.
 */
package melnevex.lib.v3.data;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileDetectClientInfo {
	private String _msisdn;
	private String _mobileoperator;
	
	public MobileDetectClientInfo (JSONObject obj) throws JSONException{
		_msisdn = obj.getString("MSISDN");
		_mobileoperator = obj.getString("MobileOperator");
	}
	
	public String getMSISDN(){
		return _msisdn;
	}
	
	public String getOperator(){
		return _mobileoperator;
	}
}
