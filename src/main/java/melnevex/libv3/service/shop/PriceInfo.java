/*
 * Holds one price option for an item, filled from JSON by per-field mapping. Method, price and
 * price text can be changed afterwards through setters. parseToolderPrice copies the
 * purchase-related fields into melnevex.lib.data.PriceInfo. Currency is carried as an int code,
 * while CurrencyCode is a separate string that only JSON fills.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PriceInfo implements Serializable {
	private static final long serialVersionUID = -5281198538521575557L;

	/**
	 * THB = 0;
	 * USD = 1;
	 * EUR = 2;
	 * VND = 3;
	 * PHP = 4;
	 */

	@JsonProperty("CurrencyCode")
	private String _currencycode;
	@JsonProperty("Code")
	private String _code;
	/**
	 * The int currency code is passed unchanged into the converted object by parseToolderPrice.
	 */
	@JsonProperty("Currency")
	private int _currency;
	@JsonProperty("ID")
	private String _id;
	@JsonProperty("InAppID")
	private String _inappid;
	@JsonProperty("IsTest")
	private boolean _istest;
	@JsonProperty("Method")
	private String _method;
	@JsonProperty("Price")
	private double _price;
	@JsonProperty("PriceText")
	private String _pricetext;
	@JsonProperty("PurchaseCode")
	private String _purchasecode;
	@JsonProperty("The1CardRewards")
	private int _the1cardrewards;

	public PriceInfo() {
	}

	/**
	 * Prints every field except _currencycode.
	 */
	@Override
	public String toString() {
		return "PriceInfo{" +
				"_code='" + _code + '\'' +
				", _currency=" + _currency +
				", _id='" + _id + '\'' +
				", _inappid='" + _inappid + '\'' +
				", _istest=" + _istest +
				", _method='" + _method + '\'' +
				", _price=" + _price +
				", _pricetext='" + _pricetext + '\'' +
				", _purchasecode='" + _purchasecode + '\'' +
				", _the1cardrewards=" + _the1cardrewards +
				'}';
	}

	/**
	 * This constructor does not set _currencycode, so getCurrencyCode returns "" for objects built
	 * this way.
	 */
	public PriceInfo(String code , int currency , String id , String inAppId , boolean isTest , String method,
					 double price , String priceText , String purchaseCode , int the1CardRewards ) {
		this._code = code;
		this._currency = currency;
		this._id = id;
		this._inappid = inAppId;
		this._istest = isTest;
		this._method = method;
		this._price = price;
		this._pricetext = priceText;
		this._purchasecode = purchaseCode;
		this._the1cardrewards = the1CardRewards;
	}

	/**
	 * Maps the five currency names to 0 through 4 and anything else to -1. For example, "EUR"
	 * gives 2, while "eur" gives -1 because string switches are case-sensitive. A null argument
	 * throws NullPointerException at the switch.
	 */
	private int convertCurrencyStringToInt(String currency){

		switch (currency)
		{
			case "THB":
				return 0;
			case "USD":
				return 1;
			case "EUR":
				return 2;
			case "VND":
				return 3;
			case "PHP":
				return 4;
		}

		return -1;
	}

	public String getCode() {
		return _code;
	}

	public int getCurrency() {
		return _currency;
	}

	/**
	 * A missing currency code is returned as "" instead of null.
	 */
	public String getCurrencyCode() {
		return _currencycode == null ? "" : _currencycode;
	}

	public String getID() {
		return _id;
	}

	public String getInAppID() {
		return _inappid;
	}

	public boolean getIsTest() {
		return _istest;
	}

	public String getMethod() {
		return _method;
	}

	public double getPrice() {
		return _price;
	}

	public String getPriceText() {
		return _pricetext;
	}

	public String getPurchaseCode() {
		return _purchasecode;
	}

	public int getThe1CardRewards() {
		return _the1cardrewards;
	}

	public void setMethod(String method) {
		this._method = method;
	}

	public void setPriceText(String priceText) {
		this._pricetext = priceText;
	}

	public void setPrice(double price) {
		this._price = price;
	}

	/**
	 * Copies the price into melnevex.lib.data.PriceInfo. The code, id, in-app id and currency code
	 * are not carried over.
	 */
	public melnevex.lib.data.PriceInfo parseToolderPrice() {
		melnevex.lib.data.PriceInfo priceInfo = new melnevex.lib.data.PriceInfo();
		priceInfo.setCurrency(this._currency);
		priceInfo.setIsTest(this._istest);
		priceInfo.setMethod(this._method);
		priceInfo.setPrice(this._price);
		priceInfo.setPriceText(this._pricetext);
		priceInfo.setPurchaseCode(this._purchasecode);
		priceInfo.setThe1CardReward(this._the1cardrewards);
		return priceInfo;
	}
}
