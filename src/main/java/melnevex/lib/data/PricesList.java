/*
 * Holds PriceInfo entries from a JSON array, a list or one entry and answers price queries over
 * them. The queries share static settings across all instances: the currency, two accepted method
 * names and the ignore-currency switch, so these must be set before querying. Most queries skip
 * entries whose IsTest() is true.
 */
package melnevex.lib.data;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.request.UserSession;

import org.json.JSONArray;
import org.json.JSONException;

public class PricesList  {
	
	public final static String METHOD_FREE = "FREE";

	private List<PriceInfo> _listPriceInfo;
	
	/**
	 * Static, default 0; the no-argument getLowestPrice and the method-based queries compare
	 * against it, while the highest and lowest searches that take an int use their argument
	 * instead.
	 */
	public static int _currency;
	
	/**
	 * getHigherPrice, getLowestPrice and getAllPriceByMethod keep only entries whose method equals
	 * one of these two strings.
	 */
	public static String _method1 = "WEB_TH";
	public static String _method2 = "AIS";
	
	
	/**
	 * Once set by ignoreCurrency() it stays true for every instance, and each query then skips its
	 * currency check.
	 */
	private static boolean _isIgnoreCurrency;
	private static boolean _isCalculateSavePrice = true;
	
	public static boolean isCalculateSavePrice() {
		return _isCalculateSavePrice;
	}
	
	public static void disableSavePrice(){
		_isCalculateSavePrice = false;
	}
	
	/**
	 * An element whose read or PriceInfo construction throws JSONException is printed and skipped,
	 * so the list can be shorter than the array.
	 */
	public PricesList(JSONArray jsonArray) {
		_listPriceInfo = new ArrayList<PriceInfo>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				_listPriceInfo.add(new PriceInfo(jsonArray.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public PricesList(){
		_listPriceInfo = new ArrayList<PriceInfo>();
	}
	
	/**
	 * The list is kept by reference, not copied; a null list makes the queries return null or
	 * false.
	 */
	public PricesList(List<PriceInfo> pricesList){
		_listPriceInfo = pricesList;
	}
	
	public void setPInfo(PriceInfo pInfo){
		List<PriceInfo> listNewPlaceInfo = new ArrayList<PriceInfo>();
		listNewPlaceInfo.add(pInfo);
		_listPriceInfo = listNewPlaceInfo;
	}
	
	public List<PriceInfo> getPInfo(){
		return _listPriceInfo;
	}
	
	public static void ignoreCurrency(){
		_isIgnoreCurrency = true;
	}
	
	public List<PriceInfo> getAllPrice(){
		return _listPriceInfo;
	}
	
	public JSONArray parseToJson() throws JSONException{
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < _listPriceInfo.size(); i++) {
			jsonArray.put(i,_listPriceInfo.get(i).parseToJson());
			
		}
		return jsonArray;
	}
	
	/**
	 * Only a strictly greater price replaces the candidate, so ties keep the earliest: matching
	 * prices 30, 50, 50 return the first 50. Returns null when nothing passes the filter.
	 */
	public PriceInfo getHigherPrice(int currency) {
		if ( _listPriceInfo == null)
			return null;
		
		PriceInfo highestPrice = null;
		for (int i = 0; i < _listPriceInfo.size(); i++) {
			PriceInfo priceInfo = _listPriceInfo.get(i);
			if ( !priceInfo.IsTest() && (_isIgnoreCurrency || priceInfo.getCurrency() == currency )
					&& (priceInfo.getMethod().equals(_method1) || 
							priceInfo.getMethod().equals(_method2))){
				if ( highestPrice != null){
					if ( priceInfo.getPrice() > highestPrice.getPrice()){
						highestPrice = _listPriceInfo.get(i);
					}
				}else{
					highestPrice = _listPriceInfo.get(i);
				}
			}
		}
		
		return highestPrice;
	}
	
	public PriceInfo getLowestPrice(){
		return getLowestPrice(_currency);
	}
	
	/**
	 * Same filter as getHigherPrice with a strict less-than, so ties keep the earliest entry.
	 */
	public PriceInfo getLowestPrice(int currency) {
		if (_listPriceInfo == null)
			return null;
		
		PriceInfo lowestPrice = null;
		for (int i = 0; i < _listPriceInfo.size(); i++) {
			PriceInfo priceInfo = _listPriceInfo.get(i);
			if ( !priceInfo.IsTest() && (_isIgnoreCurrency || priceInfo.getCurrency() == currency )
					&& (priceInfo.getMethod().equals(_method1) || 
							priceInfo.getMethod().equals(_method2))){
				if ( lowestPrice != null){
					if ( priceInfo.getPrice() < lowestPrice.getPrice()){
						lowestPrice = _listPriceInfo.get(i);
					}
				}else{
					lowestPrice = _listPriceInfo.get(i);
				}
			}
		}
		
		return lowestPrice;
	}
	
	/**
	 * Not a full sort: an entry goes to the front only if it is cheaper than the current first,
	 * otherwise to the end, so prices 50, 30, 40 give [30, 50, 40].
	 */
	public List<PriceInfo> getAllPriceByMethod(){
		if ( _listPriceInfo == null) return null;
		List<PriceInfo> returnPriceInfo = new ArrayList<PriceInfo>();
		
		for (int i = 0; i < _listPriceInfo.size(); i++) {
			PriceInfo priceInfo = _listPriceInfo.get(i);
			if ( !priceInfo.IsTest() && (_isIgnoreCurrency || priceInfo.getCurrency() == _currency )
					&& (priceInfo.getMethod().equals(_method1) || 
							priceInfo.getMethod().equals(_method2))){
				
				if ( returnPriceInfo.size() > 0 && returnPriceInfo.get(0).getPrice() > priceInfo.getPrice())
					returnPriceInfo.add(0, priceInfo);
				else
					returnPriceInfo.add(priceInfo);
			}
		}
		return returnPriceInfo;
	}
	
	/**
	 * Test entries are kept in guest mode, and userSession is only dereferenced for test entries;
	 * the method must match the argument exactly.
	 */
	public List<PriceInfo> getListPriceByMethod(UserSession userSession, String method){
		if ( _listPriceInfo == null) return null;
		List<PriceInfo> returnPriceInfo = new ArrayList<PriceInfo>();
		
		for (int i = 0; i < _listPriceInfo.size(); i++) {
			PriceInfo priceInfo = _listPriceInfo.get(i);
			if ( (!priceInfo.IsTest() || userSession.isGuestMode()) && (_isIgnoreCurrency || priceInfo.getCurrency() == _currency )){
				if ( priceInfo.getMethod().equals(method) ){
					if ( returnPriceInfo.size() > 0 && returnPriceInfo.get(0).getPrice() > priceInfo.getPrice())
						returnPriceInfo.add(0, priceInfo);
					else
						returnPriceInfo.add(priceInfo);
				}
			}
		}
		return returnPriceInfo;
	}
	
	/**
	 * Returns the first match in list order, not the cheapest one.
	 */
	public PriceInfo getPriceByMethod(String method){
		if ( _listPriceInfo == null) return null;
		
		for (int i = 0; i < _listPriceInfo.size(); i++) {
			PriceInfo priceInfo = _listPriceInfo.get(i);
			if (  !priceInfo.IsTest() && (_isIgnoreCurrency || priceInfo.getCurrency() == _currency )){
				if ( priceInfo.getMethod().equals(method) ){
					return priceInfo;
				}
				
			}
		}
		return null;
	}
	
	public boolean isFree() {
		if ( _listPriceInfo == null) return false;
		
		for (int i = 0; i < _listPriceInfo.size(); i++) {
			PriceInfo priceInfo = _listPriceInfo.get(i);
			if ( !priceInfo.IsTest() && !priceInfo.IsTest() && (_isIgnoreCurrency || priceInfo.getCurrency() == _currency )
					&& priceInfo.getMethod().equals(METHOD_FREE)){
				return true;
			}
		}
		return false;
	}
	
}
