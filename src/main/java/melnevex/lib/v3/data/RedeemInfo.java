/*
 * Parses the result of a redeem request: a success flag, a message, a result code and, when
 * present, the first product code entry.
 */
package melnevex.lib.v3.data;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemInfo {
	public final static String PROMOTION = "Promotion";
	public final static String SUBSCRIBE = "Subscribe";
	public final static String REDEEM = "Redeem";
	public static final String BOOK = "Book";

	private boolean _success;
	private String _message;
	private String _messageTH;
	private String _productCode;
	private PurchaseProductInfo _purchaseProductInfo;
	private int _resultCode;
	public final static String AIS_CDG = "AIS_CDG";
	public final static String AIS_F1 = "AIS_F1";
	public final static String AIS_F1_IMEI = "AIS_F1_IMEI";

	public RedeemInfo(JSONObject object) throws JSONException {
		// IsSuccess, Message and ResultCode are required, and a missing one throws.
		_success = object.getBoolean("IsSuccess");
		_message = object.getString("Message");
		// ProductCode must be a JSON array here. Only its first element is read, and an empty
		// array makes getJSONObject(0) throw JSONException, which fails the whole constructor.
		if (object.has("ProductCode")) {
			_purchaseProductInfo = new PurchaseProductInfo(object.getJSONArray("ProductCode").getJSONObject(0));
		}
		_resultCode = object.getInt("ResultCode");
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
