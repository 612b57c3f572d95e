/*
 * Reads a subscription offer's description and issue counts from JSON, and parseToJson writes them
 * back together with a code and a price list.
 */
package melnevex.lib.v3.data;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionInfo {

	private final static String DESCRIPTION = "Description";
	private final static String ISSUEAMOUNT = "IssueAmount";
	private final static String PRICES = "Prices";
	private final static String CODE = "Code";
	private String _code;
	private PricesList _prices;
	private String _description;
	private int _issueAmount;
	private int _dealAmount;
	private final static String DEALAMOUNT = "PromoIssueAmount";
	private final static String PROMOTION_NAME = "PromotionString";
	private String _promotionName;
	private final static String PRICEINFO = "PriceInfo";

	public SubscriptionInfo(JSONObject json) throws JSONException {
		// Description and IssueAmount are required and throw when missing.
		_description = json.getString(DESCRIPTION);
		_issueAmount = json.getInt(ISSUEAMOUNT);

		// These keys are optional: a missing PromoIssueAmount gives 0 and a missing
		// PromotionString gives an empty string.
		_dealAmount = json.optInt(DEALAMOUNT);
		_promotionName = json.optString(PROMOTION_NAME);
	}

	public int getIssueAmount() {
		return _issueAmount;
	}

	public String getDescription() {
		return _description;
	}

	public PricesList getPrices() {
		return _prices;
	}

	public String getSubScriptionCode() {
		return _code;
	}

	public int getDealAmount() {
		return _dealAmount;
	}

	public JSONObject parseToJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(CODE, _code);
			JSONArray jsonArray = new JSONArray();
			// With no price list an empty Prices array is still written, so the key is present in
			// every output.
			if (_prices != null) {
				List<PriceInfo> listPrice = _prices.getAllPrice();
				int len = listPrice.size();
				for (int i = 0; i < len; i++) {
					PriceInfo price = listPrice.get(i);
					// Each PriceInfo is written with its own keys, in list order.
					jsonArray.put(price.parseToJson());
				}
			}
			jsonObject.put(PRICES, jsonArray);
			jsonObject.put(DESCRIPTION, _description);
			jsonObject.put(ISSUEAMOUNT, _issueAmount);
			jsonObject.put(DEALAMOUNT, _dealAmount);
			jsonObject.put(PROMOTION_NAME, _promotionName);
		} catch (JSONException e) {

		}
		// If a put throws, the object is returned with only the keys added before the failure.
		return jsonObject;
	}

}
