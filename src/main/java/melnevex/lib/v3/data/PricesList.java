/*
 * Wraps a list of PriceInfo offers and answers lookups over it: the highest or lowest offer, all
 * purchasable offers, the offers of one method, and whether a free offer exists. Most lookups skip
 * test offers and keep only offers in a target currency, unless ignoreCurrency has turned that
 * check off for every instance. An offer counts as purchasable when its method equals one of the
 * two public static method strings. The lookups without a currency argument compare against the
 * static _currency, so callers must set it before using them.
 */
package melnevex.lib.v3.data;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.request.UserSession;

import org.json.JSONArray;
import org.json.JSONException;

public class PricesList {
	/**
	 * Public and mutable; getHigherPrice, getLowestPrice and getAllPriceByMethod accept only
	 * offers whose method equals one of these two values.
	 */
	public static String _method1 = "WEB_TH";
	public static String _method2 = "AIS";
	private List<PriceInfo> _listPriceInfo = new ArrayList<PriceInfo>();
	public static final String METHOD_FREE = "FREE";
	/**
	 * Only read through isCalculateSavePrice here; disableSavePrice turns it off for the whole
	 * process.
	 */
	private static boolean _isCalculateSavePrice = true;
	/**
	 * Currency used by getLowestPrice(), getAllPriceByMethod, getListPriceByMethod,
	 * getPriceByMethod and isFree.
	 */
	public static int _currency;
	private static boolean _isIgnoreCurrency;

	public static boolean isCalculateSavePrice() {
		return _isCalculateSavePrice;
	}

	public static void disableSavePrice() {
		_isCalculateSavePrice = false;
	}

	/**
	 * Keeps the given list itself, so later changes the caller makes to it show up in every
	 * lookup.
	 */
	public PricesList(List<PriceInfo> info) {
		_listPriceInfo = info;
	}

	public PricesList() {

	}

	public void setPInfo(PriceInfo info) {
		List<PriceInfo> pInfo = new ArrayList<PriceInfo>();
		pInfo.add(info);
		_listPriceInfo = pInfo;
	}

	public List<PriceInfo> getPInfo() {
		return _listPriceInfo;
	}

	public static void ignoreCurrency() {
		_isIgnoreCurrency = true;
	}

	public PricesList(JSONArray jsonArray) {
		_listPriceInfo = new ArrayList<PriceInfo>();
		// An entry that fails to parse is printed and skipped, so the list can be shorter than the
		// array.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				_listPriceInfo.add(new PriceInfo(jsonArray.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public List<PriceInfo> getAllPrice() {
		return _listPriceInfo;
	}

	public JSONArray parseToJson() throws JSONException {
		JSONArray array = new JSONArray();
		int len = _listPriceInfo.size();
		for (int i = 0; i < len; i++) {
			array.put(i, _listPriceInfo.get(i).parseToJson());
		}
		return array;
	}

	/**
	 * Scans once and keeps the best offer so far; because the test is a strict greater-than, the
	 * earliest of equal prices wins. Example: WEB_TH 3.0, AIS 5.0 and FREE 0.0 in the user's
	 * currency return the AIS 5.0 entry, and the result is null when nothing qualifies.
	 */
	public PriceInfo getHigherPrice(int userCurrency) {
		if (_listPriceInfo == null) {
			return null;
		}
		int len = _listPriceInfo.size();
		PriceInfo info = null;
		for (int i = 0; i < len; i++) {
			PriceInfo ownedPrice = _listPriceInfo.get(i);
			if (ownedPrice.IsTest() == false) {
				if (_isIgnoreCurrency || ownedPrice.getCurrency() == userCurrency) {
					if (ownedPrice.getMethod().equals(_method1) || ownedPrice.getMethod().equals(_method2)) {
						if (info != null) {
							if (ownedPrice.getPrice() > info.getPrice()) {
								info = _listPriceInfo.get(i);
							}
						} else {
							info = _listPriceInfo.get(i);
						}
					}
				}
			}
		}
		return info;
	}

	public PriceInfo getLowestPrice() {
		return getLowestPrice(_currency);
	}

	public PriceInfo getLowestPrice(int userCurrency) {
		if (_listPriceInfo == null) {
			return null;
		}
		int len = _listPriceInfo.size();
		PriceInfo info = null;
		for (int i = 0; i < len; i++) {
			PriceInfo ownedPrice = _listPriceInfo.get(i);
			if (ownedPrice.IsTest() == false) {
				if (_isIgnoreCurrency || ownedPrice.getCurrency() == userCurrency) {
					if (ownedPrice.getMethod().equals(_method1) || ownedPrice.getMethod().equals(_method2)) {
						if (info != null) {
							if (ownedPrice.getPrice() < info.getPrice()) {
								info = _listPriceInfo.get(i);
							}
						} else {
							info = _listPriceInfo.get(i);
						}
					}
				}
			}
		}
		return info;
	}

	public List<PriceInfo> getAllPriceByMethod() {
		if (_listPriceInfo == null) {
			return null;
		}
		int len = _listPriceInfo.size();
		List<PriceInfo> listResult = new ArrayList<PriceInfo>();
		for (int i = 0; i < len; i++) {
			PriceInfo ownedPrice = _listPriceInfo.get(i);
			if (ownedPrice.IsTest() == false) {
				if (_isIgnoreCurrency || ownedPrice.getCurrency() == _currency) {
					if (ownedPrice.getMethod().equals(_method1) || ownedPrice.getMethod().equals(_method2)) {
						// Only the first slot is ordered: an entry cheaper than the current first
						// goes to the front and every other entry goes to the end. Prices 5, 3, 4
						// come out as 3, 5, 4.
						if (listResult.size() > 0) {
							if (listResult.get(0).getPrice() > ownedPrice.getPrice()) {
								listResult.add(0, ownedPrice);
							} else {
								listResult.add(ownedPrice);
							}
						} else {
							listResult.add(ownedPrice);
						}
					}
				}
			}
		}
		return listResult;
	}

	public List<PriceInfo> getListPriceByMethod(UserSession user, String method) {
		if (_listPriceInfo == null) {
			return null;
		}
		int len = _listPriceInfo.size();
		List<PriceInfo> ret = new ArrayList<PriceInfo>();
		for (int i = 0; i < len; i++) {
			PriceInfo price = _listPriceInfo.get(i);
			// Test offers are not filtered out here, and the method must equal the given string
			// exactly.
			if ((_isIgnoreCurrency == true || price.getCurrency() == _currency) && price.getMethod().equals(method)) {
				if (ret.size() > 0) {
					if (ret.get(0).getPrice() > price.getPrice()) {
						ret.add(0, price);
					} else {
						ret.add(price);
					}
				} else {
					ret.add(price);
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the first non-test offer in _currency whose method equals the argument, or null.
	 */
	public PriceInfo getPriceByMethod(String method) {
		if (_listPriceInfo != null) {
			int length = _listPriceInfo.size();
			PriceInfo info = null;
			for (int i = 0; i < length; i++) {
				PriceInfo tempPrice = _listPriceInfo.get(i);
				if (tempPrice.IsTest() == false) {
					if (_isIgnoreCurrency || tempPrice.getCurrency() == _currency) {
						if (tempPrice.getMethod().equals(method)) {
							info = tempPrice;
							break;
						}
					}
				}
			}
			return info;
		}
		return null;
	}

	/**
	 * Returns true as soon as one non-test offer in _currency has the FREE method.
	 */
	public boolean isFree() {
		if (_listPriceInfo != null) {
			int length = _listPriceInfo.size();
			for (int i = 0; i < length; i++) {
				PriceInfo info = _listPriceInfo.get(i);
				if (info.IsTest() == false) {
					if (info.IsTest() == false) {
						if (_isIgnoreCurrency || info.getCurrency() == _currency) {
							if (info.getMethod().equals(METHOD_FREE)) {
								return true;
							}
						}
					}
				}
			}
		}

		return false;
	}

}
