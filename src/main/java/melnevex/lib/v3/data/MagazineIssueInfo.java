/*
 * Models one issue or book as an ORMLite row keyed by issue code. It is built from a JSON object,
 * from the long all-fields constructor, or by the ORM through the no-argument constructor. Some
 * state lives only in memory: the parsed price list, bitmap, page info, supported formats and
 * parent pack count are not persisted. The price list is stored as raw JSON text, so after a row
 * is loaded parsePriceListToObject must run before getPrices returns anything.
 * parseMagazineIssueInfoToJson writes most fields back under the same keys the JSON constructor
 * reads.
 */
package melnevex.lib.v3.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import melnevex.lib.data.PageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Table
@DatabaseTable(tableName = "MagazineIssueInfo")
public class MagazineIssueInfo implements Parcelable {

	//Format
	public static final int	TYPE_MAGAZINE					= 0;
	/**
	 * Plain int codes; setMagazineType accepts any int without comparing it to these.
	 */
	public static final int	TYPE_BOOK						= 1;

	/**
	 * Primary key of the ORMLite table, so saving two objects with the same code targets the same
	 * row.
	 */
	@DatabaseField(id = true)
	private String			_magazineIssueCode;

	@DatabaseField
	private String			_magazineName;

	@DatabaseField
	private String			_author;

	@DatabaseField
	private String			_coverUrl;

	@DatabaseField
	private String			_coverPath;

	@DatabaseField
	private String			_category;

	@DatabaseField
	private String			_hashCode;
	
	@DatabaseField
	private String 			_headCode;

	@DatabaseField
	private String			_issueName;

	@DatabaseField
	private int				_pageCount;

	@DatabaseField
	private String			_parentCode;

	/**
	 * Persisted JSON-array text of prices, which parsePriceListToObject turns into the in-memory
	 * _pricesList.
	 */
	@DatabaseField
	private String			_pricesListString;

	@DatabaseField
	private Date			_pricesExpire;

	@DatabaseField
	private Date			_issueDate;

	@DatabaseField
	private String			_volume;

	@DatabaseField
	private String			_number;

	@DatabaseField
	private boolean			_ispurchased;

	@DatabaseField
	private double			_printPriceList;
	
	@DatabaseField
	private String 			_printListPriceCurrency;
	
	@DatabaseField
	private int 				_platform;

	@DatabaseField
	private String			_summary;

	@DatabaseField
	private String			_publisher;

	@DatabaseField
	private String			_printLength;

	/**
	 * Not persisted, so every freshly loaded or parsed object starts at 1 until setParentPackCount
	 * is called.
	 */
	private int				_parentPackCount	= 1;
	
	@DatabaseField
	private boolean			_isComplete;
	
	@DatabaseField
	private boolean			_hasSingleCover;
	
	@DatabaseField
	private boolean			_isSample;
	
	@DatabaseField
	private int 				_magazineType;

	@DatabaseField
	private int				_revision;
	
	@DatabaseField
	private int				_sortIndex;
	
	/**
	 * None of these four fields is persisted, so after a database load they are null or empty
	 * until they are set or rebuilt.
	 */
	private PricesList 		_pricesList = null;
	private Bitmap 					_bm;
	private PageInfo[] 			_pageInfo;
	private List<String> 	_listSupportFormat = new ArrayList<String>();	//list file support ex : Epub = 3
	
	/**
	 * JSON keys shared by the JSON constructor and parseMagazineIssueInfoToJson.
	 */
	private static final String HESHCODE = "Hash";
	private static final String PRINTLISTPRICECURRENCY = "PrintListPriceCurrency";
	private static final String SUPPORTFORMAT = "SupportedMediaFormats";
	private static final String HASSINGLECOVER = "HasSingleCoverPage";
	private static final String ISSAMPLE = "IsSample";


	/**
	 * Required by ORMLite, which creates the object empty and fills the annotated fields itself.
	 */
	public MagazineIssueInfo() {
	}

	public MagazineIssueInfo(String magazineIssueCode) {
		_magazineIssueCode = magazineIssueCode;
	}

	/**
	 * Int flags become booleans only when strictly positive, so 1 gives true while 0 or -1 give
	 * false. The PricesList is attached directly; _pricesListString and the supported formats stay
	 * unset, so isEpubFormat returns false.
	 */
	public MagazineIssueInfo(String magazineIssueCode, String magazineName, String author, String category,
			String coverPath, String hashCode, String headCode,
			String issueName, String parentCode, String volume, String number, int pageCount, int revision,
			String publisher, String printLength, int sortIndex, String summary, int platform, int magazineType,
			String printListPriceCurrency, int complete, int hasSingleCover, int isPurchased,
			int isSample, double printPriceList, Date pricesExpire, Date issueDate, PricesList plist) {
		_magazineIssueCode = magazineIssueCode;
		_author = author;
		_category = category;
		_coverPath = coverPath;
		_hashCode = hashCode;
		_headCode = headCode;
		_magazineName = magazineName;
		_issueName = issueName;
		_parentCode = parentCode;
		_volume = volume;
		_number = number;
		_pageCount = pageCount;
		_revision = revision;
		_publisher = publisher;
		_printLength = printLength;
		_sortIndex = sortIndex;
		_summary = summary;
		_platform = platform;
		_magazineType = magazineType;
		_printListPriceCurrency = printListPriceCurrency;
		_isComplete = (complete >0);
		_hasSingleCover = (hasSingleCover >0);
		_isSample = (isSample >0);
		_ispurchased = (isPurchased >0);
		_printPriceList = printPriceList;
		_pricesExpire = pricesExpire;
		_issueDate = issueDate;
		_pricesList = plist;
	}

	/**
	 * MagazineName, Code, IssueName, HeadCode, PageCount, ParentCode, IssueDate, IsPurchased,
	 * PrintListPrice, Publisher, PrintLength, Summary, Category and SupportedMediaFormats are
	 * required and throw JSONException when missing; the opt reads fall back to an empty string, 0
	 * or the given boolean default.
	 */
	public MagazineIssueInfo(JSONObject obj) throws JSONException {
		_magazineName = obj.getString("MagazineName");
		_magazineIssueCode = obj.getString("Code");
		_issueName = obj.getString("IssueName");
		_headCode = obj.getString("HeadCode");
		_author = obj.optString("Author");
		_pageCount = obj.getInt("PageCount");
		_parentCode = obj.getString("ParentCode");
		
		if (obj.has("PricesExpire")) {
			String _pricesExpireString = obj.getString("PricesExpire");
		}
		
		// A JSON null comes back from getString as the text "null", which is replaced by a fixed
		// default date so the parse below still yields a value.
		String date = obj.getString("IssueDate");
		if(date.equals("null")){
			date = "2011/07/01";
		}
		if (obj.has("CoverUrl")) {
			_coverUrl = obj.getString("CoverUrl");
		}
		if (obj.has("CoverPath")) {
			_coverPath = obj.getString("CoverPath");
		}
		if (obj.has("Volume")) {
			_volume = obj.getString("Volume");
		}
		if (obj.has("Number")) {
			_number = obj.getString("Number");
		}
		_ispurchased = obj.getBoolean("IsPurchased");
		_printPriceList = obj.getDouble("PrintListPrice");
		_publisher = obj.getString("Publisher");
		_printLength = obj.getString("PrintLength");
		_summary = obj.getString("Summary");
		_category = obj.getString("Category");

		// Parse date.
		SimpleDateFormat sdFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// Only the yyyy/MM/dd pattern is used. Parsing reads from the start and ignores trailing
		// text, so a value with a time after the date still parses. UTC keeps the stored day from
		// shifting with the device's time zone.
		SimpleDateFormat sdFormat2 = new SimpleDateFormat("yyyy/MM/dd");
		sdFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		sdFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));

		// A malformed date does not abort construction: the exception is printed and _issueDate
		// stays null.
		try {
			_issueDate = sdFormat2.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (obj.has("Revision")) {
			_revision = obj.getInt("Revision");
		}
		_sortIndex = obj.optInt("SortIndex");
		_platform = obj.optInt("Platform");
		_hashCode = obj.optString(HESHCODE);
		// A missing IsSample counts as false, but a missing HasSingleCoverPage counts as true.
		_isSample = obj.optBoolean(ISSAMPLE,false);
		_hasSingleCover = obj.optBoolean(HASSINGLECOVER,true);
		//supportFile
		JSONArray ar = obj.getJSONArray(SUPPORTFORMAT);
		for(int i=0;i<ar.length();i++){
			_listSupportFormat.add(ar.getString(i));
		}
		_printListPriceCurrency = obj.optString(PRINTLISTPRICECURRENCY);
	}
	
	public void setPricesListString(String ppListString){
		_pricesListString = ppListString;
	}
	
	public String getPricesListString(){
		return _pricesListString;
	}
	
	public void setPricesList(PricesList list){
		_pricesList = list;
	}
	
	/**
	 * Does nothing when no string is stored; on malformed JSON it logs the error and keeps the
	 * previous _pricesList.
	 */
	public void parsePriceListToObject(){
		if(_pricesListString != null){
			try {
				_pricesList = new PricesList(new JSONArray(_pricesListString));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isHasSingleCover(){
		return _hasSingleCover;
	}
	
	public void setMagazineType(int type){
		_magazineType = type;
	}
	
	public int getMagazineType(){
		return _magazineType;
	}
	
	public void setMagazineName(String name){
		_magazineName = name;
	}
	
	public void setSample(boolean flag){
		_isSample = flag;
	}
	public boolean isSample(){
		return _isSample;
	}
	
	public void setComplete(boolean flag){
		_isComplete = flag;
	}
	
	public boolean isCompleteInfo(){
		return _isComplete;
	}
	
	public String getPrintListPriceCurrency(){
		return _printListPriceCurrency;
	}
	
	/**
	 * True only for a platform value of 1; a missing Platform key parses to 0 and gives false.
	 */
	public boolean isIOS(){
		if(_platform ==1){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Prices is written only when a list is attached, and PricesExpire is written with
	 * Date.toString. CoverUrl and the complete flag are not written. A JSONException is logged and
	 * the partly filled object is returned.
	 */
	public JSONObject parseMagazineIssueInfoToJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("Code", _magazineIssueCode);
			obj.put("MagazineName", _magazineName);
			obj.put("IssueName", _issueName);
			obj.put("HeadCode", _headCode);
			obj.put("Author", _author);
			obj.put("PageCount", _pageCount);
			obj.put("ParentCode", _parentCode);
			if(_pricesList != null){
				obj.put("Prices",_pricesList.parseToJson());
			}
			if (_pricesExpire != null) {
				obj.put("PricesExpire", _pricesExpire.toString());
			}
			// This formatter uses UTC, matching parsing, so a round trip keeps the day; a null
			// issue date throws here.
			SimpleDateFormat sdFormat2 = new SimpleDateFormat("yyyy/MM/dd");
			sdFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
			obj.put("IssueDate", sdFormat2.format(_issueDate));
			obj.put("CoverPath", _coverPath);
			obj.put("Volume", _volume);
			obj.put("Number", _number);
			obj.put("IsPurchased", _ispurchased);
			obj.put("Revision", _revision);
			obj.put("PrintListPrice", _printPriceList);
			obj.put("Summary", _summary);
			obj.put("Publisher", _publisher);
			obj.put("PrintLength", _printLength);
			obj.put("Category", _category);
			obj.put("SortIndex", _sortIndex);
			obj.put("Platform", _platform);
			obj.put(HESHCODE,_hashCode);
			obj.put(ISSAMPLE, _isSample);
			obj.put(HASSINGLECOVER, _hasSingleCover);
			
			// Formats keep their order, so a round trip through the JSON constructor restores the
			// same list.
			JSONArray ar = new JSONArray();
			for(String s : _listSupportFormat){
				ar.put(s);
			}
			obj.put(SUPPORTFORMAT, ar);
			obj.put(PRINTLISTPRICECURRENCY, _printListPriceCurrency);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public PricesList getPrices(){
		return _pricesList;
	}
	
	public void setSortIndex(int index){
		_sortIndex = index;
	}

	public int getSortIndex(){
		return _sortIndex;
	}
	
	public String getSummary() {
		return _summary;
	}

	public boolean isPurchased() {
		return _ispurchased;
	}

	public String getMagazineIssueCode() {
		return _magazineIssueCode;
	}

	public String getMagazineName() {
		return _magazineName;
	}

	public void setIssueName(String issueName){
		_issueName = issueName;
	}
	
	public String getIssueName() {
		return _issueName;
	}

	public void setHeadCode(String headCode){
		_headCode = headCode;
	}
	
	public String getHeadCode() {
		return _headCode;
	}

	public String getAuthor() {
		return _author;
	}

	public void setCoverUrl(String coverUrl) {
		_coverUrl = coverUrl;
	}

	public int getPageCount() {
		return _pageCount;
	}

	public String getParentCode() {
		return _parentCode;
	}

	public Date getPricesExpire(){
		return _pricesExpire;
	}

	public String getPublisher() {
		return _publisher;
	}

	public String getPrintlength() {
		return _printLength;
	}

	public String getCategory() {
		return _category;
	}

	public Date getIssueDate() {
		return _issueDate;
	}

	public String getCoverUrl() {
		return _coverUrl;
	}
	
	public Bitmap getBitmap(){
		return _bm;
	}
	
	public void setBitmap(Bitmap bm){
		_bm = bm;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

	}
	
	public void setCoverPath(String path){
		_coverPath = path;
	}
	
	public String getCoverPath(){
		return _coverPath;
	}

	public String getVolume() {
		return _volume;
	}
	
	public void setIsPurchase(boolean flag){
		_ispurchased = flag;
	}
	
	public String getNumber(){
		return _number;
	}

	public int getRevision() {
		return _revision;
	}

	public void setRevision(int revision){
		_revision = revision;
	}

	public void setParentPackCount(int count){
		_parentPackCount= count;
	}

	public int getParentPackCount(){
		return _parentPackCount;
	}

	public double getPrintListPrice() {
		return _printPriceList;
	}
	public String getHashCode(){
		return _hashCode;
	}

	public void setHashCode(String hash){
		_hashCode = hash;
	}
	
	/**
	 * Scans the formats in order and stops at the first exact match; an empty list, as after a
	 * database load or the long constructor, gives false.
	 */
	public boolean isEpubFormat(){
		for(String s : _listSupportFormat){
			if(s.equals("3")){
				return true;
			}
		}
		return false;
	}
}
