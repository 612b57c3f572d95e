/*
 * Reads the required ProductCode string from one JSON object and stores it.
 */
package melnevex.lib.v3.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseProductInfo {
	String _productCode;

	public PurchaseProductInfo(JSONObject object) throws JSONException {
		_productCode = object.getString("ProductCode");
	}

}
