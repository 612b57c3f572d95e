/*
 * Holds one subscription offer parsed from a JSON object and writes it back out under the same
 * keys. The JSON constructor fills every field in one pass. It hands the optional price list to
 * PriceInfoParser and wraps the result in a PricesList. parseToJson reverses this by serializing
 * each PriceInfo in turn. The setters let callers build or adjust an instance without JSON.
 */
package melnevex.lib.data;

import java.util.List;

import melnevex.lib.request.ParseException2;
import melnevex.lib.request.PriceInfoParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionInfo {
	private static final String CODE = "Code";
	private static final String PRICEINFO = "PriceInfo";
	private static final String PRICES = "Prices";
	private static final String DESCRIPTION = "Description";
	private static final String ISSUEAMOUNT = "IssueAmount";
	private static final String PROMOTION_NAME = "PromotionString";
	private static final String DEALAMOUNT = "PromoIssueAmount";
	
	private String _code;
	private PricesList _prices;
	private String _description;
	private int _issueAmount;
	private int _dealAmount;
	private String _promotionName;
	
	
	public SubscriptionInfo() {
		
	}
	
	/**
	 * Code, Description and IssueAmount are required, and a missing one makes getString or getInt
	 * throw JSONException out of the constructor. PromoIssueAmount and PromotionString are
	 * optional and fall back to 0 and an empty string.
	 */
	public SubscriptionInfo(JSONObject js_s) throws JSONException {
		_code = js_s.getString(CODE);
		if(js_s.has(PRICES)) {
			PriceInfoParser parser;
			parser = new PriceInfoParser();
			try {
				// The parser gets the whole object turned back into text, plus the key to read,
				// rather than the array itself.
				List<PriceInfo> prices = parser.parseArray(js_s.toString(), PRICES);
				_prices = new PricesList(prices);
			} catch (ParseException2 e) {
				// A price parse failure is only printed, so construction still succeeds. getPrices
				// then returns null, as it also does when the Prices key is absent.
				e.printStackTrace();
			}
		}
		_description = js_s.getString(DESCRIPTION);
		_issueAmount = js_s.getInt(ISSUEAMOUNT);
		_dealAmount = js_s.optInt(DEALAMOUNT);
		_promotionName = js_s.optString(PROMOTION_NAME);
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
	
	public String getSubScriptionCode(){
		return _code;
	}
	
	public int getDealAmount(){
		return _dealAmount;
	}
	
	public JSONObject parseToJson() {
		JSONObject object = new JSONObject();
		
		// A JSONException from put is swallowed, so the returned object then holds only the keys
		// written before the failure.
		try {
			object.put(CODE, _code);
			JSONArray at = new JSONArray();
			// A null price list is written as an empty array, so the output always carries a
			// Prices key.
			if (_prices != null) {
				List<PriceInfo> price = _prices.getAllPrice();
				int i = 0, size = price.size();
				for(; i<size; i++) {
					at.put(price.get(i).parseToJson());
				}
			}
			object.put(PRICES, at);
			object.put(DESCRIPTION, _description);
			object.put(ISSUEAMOUNT, _issueAmount);
			object.put(DEALAMOUNT, _dealAmount);
			object.put(PROMOTION_NAME, _promotionName);
			
		} catch (JSONException e) {
		}
		return object;
	}
	
	public void setCode(String code){
		_code = code;
	}
	
	public void setDescription(String description) {
		_description = description;
	}
	
	public void setIssueAmout(int issueAmount) {
		_issueAmount = issueAmount;
	}
	
	public void setDealAmount(int dealAmount) {
		_dealAmount = dealAmount;
	}

	public void setPromotionName(String promotionName) {
		_promotionName = promotionName;
	}
}
