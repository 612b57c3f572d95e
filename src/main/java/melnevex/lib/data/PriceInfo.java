/*
 * Describes one price option read from JSON: amount, display text, currency code, method, purchase
 * code, reward points and a test flag. parseToJson writes the same keys, so its output can be read
 * back by the JSON constructor. A process-wide switch, enableMinPrice, makes later JSON reads
 * raise small non-zero prices to one.
 */
package melnevex.lib.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceInfo implements Serializable{

	private static final String PRICES = "Price";
	private static final String CURRENCY= "Currency";
	private static final String PRICETEXT = "PriceText";
	private static final String METHOD = "Method";
	private static final String PURCHASECODE = "PurchaseCode";
	private static final String THE1CARDREWARDS = "The1CardRewards";
	private static final String ISTEST = "IsTest";
	/**
	 * Static, so it is shared by every instance. Once enabled it cannot be turned off, and it
	 * affects only JSON constructions made afterwards.
	 */
	private static boolean _fixMinPrice;
	public static void enableMinPrice() {
		_fixMinPrice = true;
	}
	
	public static boolean isFixPrice() {
		return _fixMinPrice;
	}
	
	private double _price;
	private String _priceText;
	private int		_currency;
	private String _method;
	private String _purchaseCode;
	private int	_the1cardRewards;
	private boolean _isTest;
	public PriceInfo(){
		
	}
	
	/**
	 * Currency, Price, PriceText, Method and PurchaseCode are required, and a missing one throws
	 * JSONException to the caller. The1CardRewards defaults to 0 and IsTest to false.
	 */
	public PriceInfo(JSONObject jsonObject) throws JSONException {
		_currency = jsonObject.getInt(CURRENCY);
		_price  = jsonObject.getDouble(PRICES);	
		_priceText = jsonObject.getString(PRICETEXT);
		if (_fixMinPrice) {
			// Only prices strictly between 0 and 1 are raised, so 0.99 becomes 1.00 with text
			// "$1.00". Zero and negative prices keep their values.
			if (_price < 1 && _price > 0) {
				_price = 1.00;
				_priceText = "$1.00";
			}
		}
		_method = jsonObject.getString(METHOD);
		_purchaseCode =jsonObject.getString(PURCHASECODE);
		_the1cardRewards =jsonObject.optInt(THE1CARDREWARDS);
		_isTest = jsonObject.optBoolean(ISTEST, false);
	}
	
	public void setPriceText(String priceText){
		_priceText = priceText;
	}
	
	public String getPriceText(){
		// An exact zero price always shows "Free", whatever text was stored or set.
		if (_price==0) {
			return "Free";
		}
		return _priceText;
	}
	
	public void setPrice(double price){
		_price = price;
	}
	
	public double getPrice(){
		return _price;
	}
	
	public void setCurrency(int currency){
		_currency = currency;
	}
	
	public int getCurrency(){
		return _currency;
	}
	
	public void setPurchaseCode(String purchaseCode){
		_purchaseCode = purchaseCode;
	}
	
	public String getPurchaseCode(){
		return _purchaseCode;
	}
	
	public void setIsTest(boolean isTest) {
		_isTest = isTest;
	}
	
	public boolean IsTest() {
		return _isTest;
	}
	
	public JSONObject parseToJson(){
		
		JSONObject jsonObject = new JSONObject();
		
		try{
			
			jsonObject.put(CURRENCY, _currency);
			jsonObject.put("Price", _price);
			jsonObject.put("PriceText", _priceText);
			jsonObject.put("Method", _method);
			jsonObject.put("PurchaseCode",_purchaseCode);
			jsonObject.put("The1CardRewards",_the1cardRewards);
			jsonObject.put("IsTest", _isTest);
		}catch(JSONException e){
			
		}
		return jsonObject;
	}
	
	public void setMethod(String method){
		_method = method;
	}
	
	public String getMethod(){
		return _method;
	}
	
	public void setThe1CardReward(int reward){
		_the1cardRewards = reward;
	}
	
	public int getThe1CardReward(){
		return _the1cardRewards;
	}
}
