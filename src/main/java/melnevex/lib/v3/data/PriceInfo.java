/*
 * Represents one price offer read from a JSON object and written back under the same keys by
 * parseToJson. A class-wide flag, set through enableMinPrice, changes how later constructors treat
 * prices below one, and getPriceText reports any zero price as free.
 */
package melnevex.lib.v3.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceInfo {
	private String _priceText;
	private double _price;
	private int _currency;
	private String _purchaseCode;
	private String _method;
	private int _the1cardRewards;
	private boolean _isTest;
	private final static String METHOD = "Method";
	private final static String CURRENCY = "Currency";
	private final static String PRICETEXT = "PriceText";
	private final static String PRICES = "Price";
	private final static String PURCHASECODE = "PurchaseCode";
	private final static String THE1CARDREWARDS = "The1CardRewards";
	private final static String ISTEST = "IsTest";
	/**
	 * Static, so once enableMinPrice runs it applies to every PriceInfo built afterwards; objects
	 * already built keep their values.
	 */
	private static boolean _fixMinPrice;

	public static void enableMinPrice() {
		_fixMinPrice = true;
	}

	public PriceInfo(JSONObject json) throws JSONException {
		_currency = json.getInt(CURRENCY);
		_price = json.getDouble(PRICES);
		_priceText = json.getString(PRICETEXT);
		// Raises a price strictly between 0 and 1 to 1; for example 0.49 becomes 1 with text
		// "$1.00", while 0 and negative prices pass unchanged.
		if (_fixMinPrice && _price < 1 && _price > 0) {
			_price = 1;
			_priceText = "$1.00";
		}
		_method = json.getString(METHOD);
		_purchaseCode = json.getString(PURCHASECODE);
		// The reward count and test flag are optional keys: a missing reward gives 0 and a missing
		// test flag gives false.
		_the1cardRewards = json.optInt(THE1CARDREWARDS);
		_isTest = json.optBoolean(ISTEST, false);
	}

	public PriceInfo() {

	}

	public void setPriceText(String text) {
		_priceText = text;
	}

	public String getPriceText() {
		// An exact zero price overrides whatever text was stored.
		if (_price == 0) {
			return "Free";
		} else {
			return _priceText;
		}
	}

	public void setPrice(double price) {
		_price = price;
	}

	public double getPrice() {
		return _price;
	}

	public void setCurrency(int Currency) {
		_currency = Currency;
	}

	public int getCurrency() {
		return _currency;
	}

	public void setPurchaseCode(String code) {
		_purchaseCode = code;
	}

	public String getPurchaseCode() {
		return _purchaseCode;
	}

	public void setIsTest(boolean flag) {
		_isTest = flag;
	}

	public boolean IsTest() {
		return _isTest;
	}

	public JSONObject parseToJson() {
		JSONObject o = new JSONObject();
		try {
			o.put(CURRENCY, _currency);
			o.put(PRICES, _price);
			o.put(PRICETEXT, _priceText);
			o.put(METHOD, _method);
			o.put(PURCHASECODE, _purchaseCode);
			o.put(THE1CARDREWARDS, _the1cardRewards);
			o.put(ISTEST, _isTest);
		} catch (JSONException e) {

		}
		return o;
	}

	public void setMethod(String method) {
		_method = method;
	}

	public String getMethod() {
		return _method;
	}

	public void setThe1CardReward(int reward) {
		_the1cardRewards = reward;
	}

	public int getThe1CardReward() {
		return _the1cardRewards;
	}

}
