/*
 * Describes one shop issue, built from a server JSON object or piecemeal through setters, and
 * written back out by parseMagazineIssueInfoToJson. The JSON constructor reads required keys with
 * get methods, which throw when a key is absent, and optional ones through has checks or opt
 * defaults. It parses IssueDate as a UTC yyyy/MM/dd date and appends SupportedMediaFormats to the
 * format list. That list can also be filled from a bracketed comma string through
 * setStringListSupportFormat and parseStringListSupportToList, and isEpubFormat scans it.
 */
package melnevex.lib.data;

import android.graphics.Bitmap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import melnevex.lib.request.PriceInfoParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopMagazineIssueInfo {

	/**
	 * These key names repeat literals that the constructor and serializer use directly, so
	 * changing a constant alone does not change the keys read or written.
	 */
	private static final String HASHCODE = "Hash";
	private static final String HASSINGLECOVER = "HasSingleCoverPage";
	private static final String ISSAMPLE = "IsSample";
	private static final String PRINTLISTPRICECURRENCY = "PrintListPriceCurrency";
	private static final String SUPPORTFORMAT = "SupportedMediaFormats";

	/**
	 * Values for _magazineType, which only setMagazineType sets; no constructor sets it, so it
	 * starts at 0, TYPE_MAGAZINE.
	 */
	public static final int TYPE_MAGAZINE = 0 ;
	public static final int TYPE_BOOK = 1 ;

	private String _magazineIssueCode;
	private String _magazineName;
	private String _issueName;
	private String _headCode;
	private String _author;
	private int _pageCount;
	private String _parentCode;
	private String _issueDateText;
	private String _priceExpireText;
	private String _language;
	/**
	 * Kept in memory only; the serializer does not write it.
	 */
	private Bitmap _bm;
	private String _coverUrl;
	private String _coverPath;
	private String _volume;
	private String _number;
	private boolean _ispurchased;
	private int _revision;
	private String _summary;
	private String _publisher;
	private String _printLength;
	private String _category;
	private String _country;
	private String _type;
	private String _hashCode;
	private String _strListSupportFormat;
	private String _pricesListString;
	private String _primaryCategoryName;
	private String _secondaryCategoryName;
	private String _primaryCategoryLink;
	private String _secondaryCategoryLink;
	private String _authorLink;
	private String _publisherLink;
	private String _melnevexSaleDate;
	private PageInfo[] _pageInfo;


	private String _printListPriceCurrency;
	public String getPrintListPriceCurrency() {
		return _printListPriceCurrency;
	}

	/**
	 * Set only through setComplete, so it starts false whichever constructor is used.
	 */
	private boolean _isComplete;
	public boolean isCompleteInfo(){
		return _isComplete;
	}

	private boolean _isSample;
	private boolean _hasSingleCover;


	private int _magazineType;

	public void setMagazineType(int _magazineType) {
		this._magazineType = _magazineType;
	}
	public int getPlatform() {
		return _platform;
	}
	public int getMagazineType(){
		return _magazineType;
	}

	public String getIsbn(){
		return _isbn;
	}
	public void setMagazineName(String name){
		_magazineName = name;
	}

	public void setSample(boolean sample){
		_isSample = sample;
	}
	public boolean isSample(){
		return _isSample;
	}
	public void setComplete(boolean isComplete){
		_isComplete = isComplete;
	}


	/**
	 * _platform comes from the optional Platform key, so when that key is absent it is 0 and this
	 * returns false.
	 */
	public boolean isIOS() {
		return _platform == 1;
	}
	/**
	 * Writes back the keys the JSON constructor reads, apart from CoverUrl, so a cover URL does
	 * not survive a round trip through this JSON.
	 */
	public JSONObject parseMagazineIssueInfoToJson(){

		JSONObject json = new JSONObject();

		try {
			json.put("Code",_magazineIssueCode);
			json.put("MagazineName",_magazineName);
			json.put("IssueName",_issueName);
			json.put("HeadCode",_headCode);
			json.put("Author",_author);
			json.put("PageCount",_pageCount);
			json.put("ParentCode",_parentCode);
			// Written only when set, as Date.toString() text rather than as a yyyy/MM/dd date.
			if ( _pricesExpire != null )
				json.put("PricesExpire",_pricesExpire.toString());

			// UTC matches the zone the constructor parses in, so an issue read as 2011/07/01 is
			// written back as 2011/07/01 whatever the device zone. _issueDate must be non-null
			// here, because format then throws NullPointerException, which the JSONException
			// handler does not catch.
			SimpleDateFormat issueDateFormat = new SimpleDateFormat("yyyy/MM/dd");
			issueDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			json.put("IssueDate",issueDateFormat.format(_issueDate));
			json.put("CoverPath",_coverPath);
			json.put("Volume",_volume);
			json.put("Number",_number);
			json.put("IsPurchased",_ispurchased);
			json.put("Revision",_revision);
			json.put("PrintListPrice",_printPriceList);
			json.put("Summary",_summary);
			json.put("Publisher",_publisher);
			json.put("PrintLength",_printLength);
			json.put("Category",_category);
			json.put("SortIndex",_sortIndex);
			json.put("Platform",_platform);
			json.put("Hash",_hashCode);
			json.put("IsSample",_isSample);
			json.put("HasSingleCoverPage",_hasSingleCover);
			JSONArray listSupportFormat = new JSONArray();
			for (String strType : _listSupportFormat) {
				listSupportFormat.put(strType);
			}

			json.put("SupportedMediaFormats",listSupportFormat);
			json.put("PrintListPriceCurrency",_printListPriceCurrency);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * These constructors set at most the issue code; every other field keeps its default apart
	 * from the declared initializers, an empty format list and a parent pack count of 1.
	 */
	public ShopMagazineIssueInfo(){}
	public ShopMagazineIssueInfo(String code){
		this._magazineIssueCode = code;

	}


	/**
	 * MagazineName, Code, IssueName, HeadCode, PageCount, ParentCode, IssueDate, IsPurchased,
	 * PrintListPrice, Publisher, PrintLength, Summary, Category and SupportedMediaFormats are
	 * required; a missing one throws JSONException to the caller and no object is built.
	 */
	public ShopMagazineIssueInfo(JSONObject jsonObj) throws JSONException{
		_magazineName = jsonObj.getString("MagazineName");
		_magazineIssueCode = jsonObj.getString("Code");
		_issueName = jsonObj.getString("IssueName");
		_headCode = jsonObj.getString("HeadCode");
		_author = jsonObj.optString("Author");
		_pageCount = jsonObj.getInt("PageCount");
		_parentCode = jsonObj.getString("ParentCode");
		PriceInfoParser pearser = new PriceInfoParser();
		if ( jsonObj.has("PricesExpire")){
			// read but not stored
			jsonObj.getString("PricesExpire" );
		}
		String strIssueDate = jsonObj.getString("IssueDate");
		// The literal text "null" is swapped for a fixed date so the parse below succeeds.
		if ( strIssueDate.equals("null"))
			strIssueDate = "2011/07/01";

		if (jsonObj.has("CoverUrl"))
			_coverUrl = jsonObj.getString("CoverUrl");
		if (jsonObj.has("CoverPath"))
			_coverPath = jsonObj.getString("CoverPath");
		if (jsonObj.has("Volume"))
			_volume = jsonObj.getString("Volume");
		if ( jsonObj.has("Number"))
			_number = jsonObj.getString("Number");
		_ispurchased = jsonObj.getBoolean("IsPurchased");

		_printPriceList = jsonObj.getDouble("PrintListPrice");
		_publisher = jsonObj.getString("Publisher");
		_printLength = jsonObj.getString("PrintLength");
		_summary = jsonObj.getString("Summary");
		_category = jsonObj.getString("Category");

		SimpleDateFormat formatDateTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// Only formatDate parses the issue date, and because it uses UTC the result is midnight
		// UTC of that day.
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy/MM/dd");
		formatDateTime.setTimeZone(TimeZone.getTimeZone("UTC"));
		formatDate.setTimeZone(TimeZone.getTimeZone("UTC"));

		// A failed parse is printed and leaves _issueDate null; for example "2011-07-01" fails
		// because the pattern expects slashes.
		Date date = null;
		try {
			date = formatDate.parse(strIssueDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		_issueDate = date;
		// An absent Revision leaves 0, but a present non-numeric value throws.
		if (jsonObj.has("Revision"))
			_revision  = jsonObj.getInt("Revision");

		_sortIndex = jsonObj.optInt("SortIndex");
		_platform = jsonObj.optInt("Platform");
		_hashCode = jsonObj.optString("Hash");
		// When the keys are absent, IsSample defaults to false but HasSingleCoverPage defaults to
		// true.
		_isSample = jsonObj.optBoolean("IsSample", false);
		_hasSingleCover = jsonObj.optBoolean("HasSingleCoverPage", true);

		// Appends to _listSupportFormat, which already exists at this point because field
		// initializers run before the constructor body even though the field is declared further
		// down.
		JSONArray listSupportFormatJson = jsonObj.getJSONArray("SupportedMediaFormats");
		for(int i=0 ; i<listSupportFormatJson.length(); i++){
			_listSupportFormat.add(listSupportFormatJson.getString(i));
		}

		// optString gives an empty string when the key is absent.
		_printListPriceCurrency = jsonObj.optString("PrintListPriceCurrency");

	}

	public void setPricesListString(String priceListString){
		this._pricesListString = priceListString;
	}

	public String getPricesListString(){
		return this._pricesListString;
	}

	/**
	 * Stores the raw text only; parseStringListSupportToList must be called to add its items to
	 * the list.
	 */
	public void setStringListSupportFormat(String strListSupportFormat){
		this._strListSupportFormat = strListSupportFormat;
	}

	public String getStringListSupportFormat(){
		return _strListSupportFormat;
	}

	public List<String> getListSupportFormat(){
		return _listSupportFormat;
	}

	public void parsePriceListToObject(){
		// the price list string is read but nothing is parsed from it
		String priceListString = this._pricesListString;
	}

	/**
	 * Never null, as it is created with the object; entries are only appended and never cleared.
	 */
	private List<String> _listSupportFormat = new ArrayList<String>();
	/**
	 * Removes every bracket and splits on commas with no trimming, so "[1, 3]" adds "1" and " 3",
	 * and "[]" adds one empty string. Entries are appended to what the list already holds, so
	 * calling this twice, or after the JSON constructor, repeats them.
	 */
	public void parseStringListSupportToList(){
		if ( this._strListSupportFormat != null){
			String data = this._strListSupportFormat;
			data = data.replace("[", "");
			data = data.replace("]", "");
			String[] strArray = data.split(",");
			if ( strArray != null){
				for (int i = 0; i < strArray.length; i++) {
					_listSupportFormat.add(strArray[i]);
				}
			}
		}

	}

	private double _printPriceList;
	private String _isbn;
	public String getMagazineIssueCode() {
		return _magazineIssueCode;
	}
	public String getMagazineName() {
		return _magazineName;
	}
	public void setIssueName(String issueName) {
		_issueName = issueName;
	}
	public String getIssueName() {
		return _issueName;
	}
	public void setHeadCode(String _headCode) {
		this._headCode = _headCode;
	}
	public String getHeadCode() {
		return _headCode;
	}
	public String getAuthor() {
		return _author;
	}

	public void setCoverUrl(String _coverUrl) {
		this._coverUrl = _coverUrl;
	}
	public int getPageCount() {
		return _pageCount;
	}
	public String getParentCode() {
		return _parentCode;
	}
	public Date getPricesExpire() {
		return _pricesExpire;
	}
	public String getPublisher(){
		return this._publisher;
	}
	public String getPrintlength(){
		return this._printLength;
	}
	public String getCategory(){
		return this._category;
	}
	public Date getIssueDate() {
		return _issueDate;
	}
	public String getCoverUrl() {
		return _coverUrl;
	}
	public Bitmap getBitmap() {
		return _bm;
	}
	public void setBitmap(Bitmap _bm) {
		this._bm = _bm;
	}
	private Date _pricesExpire;
	private Date _issueDate;
	public void setCoverPath(String coverPath) {
		this._coverPath = coverPath;
	}
	public String getCoverPath() {
		return _coverPath;
	}
	public String getVolume(){
		return _volume;
	}

	public void setIsPurchase(boolean ispurchased){
		_ispurchased = ispurchased;
	}
	public String getNumber() {
		return _number;
	}
	public String getLanguage(){
		return _language;
	}
	private int _totalIssues;
	private List<PriceInfo> _prices;
	public int getTotalIssues(){
		return _totalIssues;
	}
	public String getType(){
		return _type;
	}
	/**
	 * Starts at 1 for every constructor; only setParentPackCount changes it.
	 */
	private int _parentPackCount = 1;
	public int getRevision(){
		return _revision;
	}
	public void setRevision(int _revision) {
		this._revision = _revision;
	}
	public void setParentPackCount(int _parentPackCount) {
		this._parentPackCount = _parentPackCount;
	}
	public int getParentPackCount() {
		return _parentPackCount;
	}
	public double getPrintListPrice() {
		return _printPriceList;
	}
	public boolean isPurchased(){
		return _ispurchased;
	}

	public String getSummary(){
		return this._summary;
	}
	public String getHashCode() {
		return _hashCode;
	}
	public void setHashCode(String _hashCode) {
		this._hashCode  = _hashCode;
	}
	private int _remainingIssues;
	public int getRemainingIssues(){
		return _remainingIssues;
	}

	/**
	 * Read from SortIndex with 0 when absent, and written back by the serializer.
	 */
	private int _sortIndex;
	public int getSortIndex(){
		return _sortIndex;
	}
	public void setSortIndex(int _sortIndex) {
		this._sortIndex  = _sortIndex;
	}

	private int _platform;
	// 1 : ios

	public boolean isEpubFormat(){
		// The comparison is exact, so an entry with spaces such as " 3" from
		// parseStringListSupportToList does not match.
		for (String strSupportFormat : _listSupportFormat) {
			if (strSupportFormat.equals("3"))
				return true;
		}
		return false;
	}
	private boolean _isFetchedFormcache;
	public boolean isFetchedFormcache(){
		return _isFetchedFormcache;
	}

	public String getAuthorLink() {
		return this._authorLink;
	}

	public String getPublisherLink() {
		return this._publisherLink;
	}

	private double _fileSize;

	public String getCountry() {
		return this._country;
	}

	public double getFileSize() {
		return this._fileSize;
	}

	public double getInteractiveSize() {
		return _interactiveSize;
	}

	private double _interactiveSize;

	public String getPrimaryCategoryName() {
		return this._primaryCategoryName;
	}

	public String getSecondaryCategoryName() {
		return this._secondaryCategoryName;
	}

	public String getPrimaryCategoryLink() {
		return this._primaryCategoryLink;
	}

	public String getSecondaryCategoryLink() {
		return this._secondaryCategoryLink;
	}

	public int getBestSellerPrimaryCateRank() {
		return _bestSellerPrimaryCateRank;
	}

	public int getBestSellerSecondaryCateRank() {
		return _bestSellerSecondaryCateRank;
	}

	public int getBestSellerRank() {
		return _bestSellerRank;
	}

	public String getMelnevexSaleDate() { return _melnevexSaleDate; }

	private int _bestSellerRank;
	private int _bestSellerPrimaryCateRank;
	private int _bestSellerSecondaryCateRank;

	public int getSupportInteractiveImage() {
		return _supportInteractiveImage;
	}
	public int getSupportInteractiveVideo() {
		return _supportInteractiveVideo;
	}
	public int getSupportInteractiveAudio() {
		return _supportInteractiveAudio;
	}

	private int _supportInteractiveImage;
	private int _supportInteractiveVideo;
	private int _supportInteractiveAudio;

}
