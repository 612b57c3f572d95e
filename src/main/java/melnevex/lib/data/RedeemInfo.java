/*
 * Wraps the JSON result of a redeem request: success flag, message, result code and, when a
 * ProductCode array is present, a PurchaseProductInfo built from its first element.
 */
package melnevex.lib.data;

import melnevex.lib.v3.data.PurchaseProductInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedeemInfo {

	private boolean _success;
	private String _message;
	private String _productCode;
	private PurchaseProductInfo _purchaseProductInfo;
	private int _resultCode;
	public static final String PROMOTION = "Promotion";
	public static final String REDEEM = "Redeem";
	public static final String SUBSCRIBE = "Subscribe";
	public static final String BOOK = "Book";
	public static final String AIS_CDG = "AIS_CDG";
	public static final String AIS_F1 = "AIS_F1";
	public static final String AIS_F1_IMEI = "AIS_F1_IMEI";
	private String _messageTH;

	/**
	 * IsSuccess, Message and ResultCode are required, and a missing one throws to the caller; a
	 * present ProductCode must be an array whose first element is an object, or getJSONObject(0)
	 * throws, for example on an empty array.
	 */
	public RedeemInfo(JSONObject jsonObj) throws JSONException {
		_success = jsonObj.getBoolean("IsSuccess");
		_message = jsonObj.getString("Message");
		if (jsonObj.has("ProductCode")) {
			JSONArray ab = jsonObj.getJSONArray("ProductCode");
			_purchaseProductInfo = new PurchaseProductInfo(ab.getJSONObject(0));
		}
		
		_resultCode = jsonObj.getInt("ResultCode");

	}

	public int getResultCode() {
		return _resultCode;
	}

	public void setResultCode(int _resultCode) {
		this._resultCode = _resultCode;
	}

	public PurchaseProductInfo getPurchaseProductInfo() {
		return _purchaseProductInfo;
	}

	public boolean isSuccess() {
		return _success;
	}

	public String getMessage() {
		return _message;
	}

	public String getProductCode() {
		return _productCode;
	}

}
