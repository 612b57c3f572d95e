/*
 * Holds one catalog issue as an ORMLite row keyed by its issue code. An issue can be built from a
 * server JSON object, from a full list of values, from a bare code, or from an Android Parcel. The
 * JSON constructor reads server keys with defaults, and parseToJson writes the same key names so
 * its output can be fed back in. Prices and supported formats exist twice: as persisted text
 * columns and as in-memory objects that parsePriceListToObject and parseStringListSupportToList
 * rebuild from that text. The format queries all derive from the supported-format list plus one
 * flag.
 */
package melnevex.lib.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import melnevex.lib.data.database.OrmLib;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.request.ParseException2;
import melnevex.lib.request.PriceInfoParser;
import melnevex.lib.ui.c.items.DetailIssueItem;
import melnevex.lib.ui.c.items.IssueItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "MagazineIssueInfo")
public class MagazineIssueInfo extends MagazineIssueInfoReaderCore implements Parcelable, Serializable, IssueItem, DetailIssueItem {
    /**
     * Values stored in _magazineType. getContentType maps 0 to 3 to their own content types and
     * sends every other value, including TYPE_NONE, to BOOK. TYPE_NONE (-1) is also what the JSON
     * constructor leaves when neither MagazineType nor kind is present.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_MAGAZINE = 0;
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_NEWSPAPER = 2;
    public static final int TYPE_AUDIO_BOOKS = 3;
    public static final int TYPE_COMICS = 4;
    public static final int TYPE_DISNEY = 5;
    public static final int TYPE_NOVEL = 6;
    public static final int TYPE_WRITER = 7;
    public static final int TYPE_SKILLLANE = 8;

    /**
     * KEY_KIND is the fallback key the JSON constructor reads for the type when MagazineType is
     * missing or -1.
     */
    public static final String KEY_MAGAZINENAME = "magazineName";
    public static final String KEY_MAGAZINECODE = "magazineCode";
    public static final String KEY_KIND = "kind";
    public static final String KEY_TITLE = "title";
    public static final String KEY_COVERIMAGEURI = "coverImageUri";
    public static final String KEY_PERMISSIONLEVEL = "permissionLevel";
    public static final String KEY_MATURE_CONTENT = "isMatureContent";
    public static final String KEY_IS_RTL = "isRtl";
    public static final String KEY_SMALLTITLE = "smallTitle";
    public static final String KEY_AUTHOR = "author";
    public static final String KEY_CODE = "code";

    /**
     * Key names shared by the JSON constructor and parseToJson, so that both sides read and write
     * the same keys.
     */
    private static final String HASSINGLECOVER = "HasSingleCoverPage";
    private static final String SUPPORTFORMAT = "SupportedMediaFormats";
    private static final String ISSAMPLE = "IsSample";
    private static final String HASHCODE = "Hash";
    private static final String PRINTLISTPRICECURRENCY = "PrintListPriceCurrency";


    /**
     * Cover image kept only in memory; it is not a column, but it is the first value written to
     * and read from a Parcel.
     */
    private Bitmap _bm;

    @DatabaseField
    private String _dueDate;
    /**
     * Primary key. With the bare-code constructor this is the only field set, which is enough to
     * identify the row.
     */
    @DatabaseField(id = true)
    private String _magazineIssueCode;
    @DatabaseField
    private int _magazineType;
    @DatabaseField
    private String _printListPriceCurrency;
    @DatabaseField
    private int _sortIndex;

    @DatabaseField
    private String _summary;
    @DatabaseField
    private String _hashCode;
    @DatabaseField
    private int _platform;
    @DatabaseField
    private int _revision;
    @DatabaseField
    private String _publisher;

    @DatabaseField
    private String _printLength;
    @DatabaseField
    private String _category;
    @DatabaseField
    private double _printPriceList;
    @DatabaseField
    private int _pageCount;
    @DatabaseField
    private String _parentCode;
    /**
     * Persisted as a Date. The Parcel instead carries _priceExpireText, which nothing in this
     * class fills from the Date.
     */
    @DatabaseField
    private Date _pricesExpire;
    private String _priceExpireText;
    /**
     * Set by the JSON constructor from the yyyy/MM/dd IssueDate text parsed in UTC. Like
     * _pricesExpire, it is not written to a Parcel; only _issueDateText is.
     */
    @DatabaseField
    private Date _issueDate;
    private String _issueDateText;

    @DatabaseField
    private String _coverUrl;
    @DatabaseField
    private String _coverPath;

    @DatabaseField
    private String _volume;
    @DatabaseField
    private String _number;
    @DatabaseField
    private String _magazineName;
    @DatabaseField
    private String _issueName;
    @DatabaseField
    private String _headCode;
    @DatabaseField
    private String _author;
    @DatabaseField
    private boolean _ispurchased;

    private int _remainingIssues;
    private String _isbn, _language;
    private int _totalIssues;
    private String _type;
    /**
     * JSON-array text of the prices. This column is the stored form of _pricesList, which
     * parsePriceListToObject rebuilds from it.
     */
    @DatabaseField
    private String _pricesListString;

    @DatabaseField
    private String _itemCode;
    /**
     * Bracketed, comma-separated text of the supported formats. It is the stored form of
     * _listSupportFormat, which parseStringListSupportToList rebuilds from it.
     */
    @DatabaseField
    private String _strListSupportFormat;

    @DatabaseField
    private boolean _isComplete;
    @DatabaseField
    private boolean _hasSingleCover;
    @DatabaseField
    private boolean _isSample;

    @DatabaseField
    private int _filesize;
    @DatabaseField
    private int _interactivesize;

    @DatabaseField
    private int mReadDirection;
    /**
     * Both revision fields start at -404 on every instance except one restored from a Parcel,
     * where the parcel values overwrite them.
     */
    @DatabaseField
    private int mContentRevision = -404;
    @DatabaseField
    private int oldContentRevision = -404;
    @DatabaseField
    private boolean isRemove = false;
    /**
     * Default timestamp string for instances that never had one set; it is persisted and parcelled
     * as plain text.
     */
    @DatabaseField
    private String timestamp = "2010-03-01T00:00:00Z";
    @DatabaseField
    private boolean mustUpdateToServer = false;

    /**
     * Not a column; starts at 1 and travels only through the Parcel.
     */
    private int _parentPackCount = 1;


    private PricesList _pricesList;
    /**
     * Starts empty so the JSON constructor can append to it and the format checks can loop over
     * it. The full-value constructor and the Parcel constructor replace it with their own list.
     */
    private List<String> _listSupportFormat = new ArrayList<>();
    private boolean isDownloadedCover, isDownloadedContent;
    private boolean isEpubFormat;
    private boolean isReaded = false;
    /**
     * Foreign reference to an OrmLib row. foreignAutoRefresh makes ORMLite load that row whenever
     * this issue is queried.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private OrmLib _listOfOrmLib;

    /**
     * Recomputed from mReadDirection on every isInvert call, so its stored value is only as fresh
     * as the last call.
     */
    private boolean mIsInvert = false;


    public MagazineIssueInfo() {
    }

    /**
     * String fields read with optString become "" when absent. Fields read only under has() stay
     * null when absent. The type falls back to the kind key: {"kind":1} with no MagazineType gives
     * _magazineType 1. JSONException escapes from the getString, getInt and getJSONArray calls
     * when a present value has the wrong type.
     */
    public MagazineIssueInfo(JSONObject jsonObject) throws JSONException {
        String date1;
        String date2;
        _magazineName = jsonObject.optString("MagazineName", "");
        _magazineType = jsonObject.optInt("MagazineType", -1);
        if (_magazineType == -1)
            _magazineType = jsonObject.optInt(KEY_KIND, -1);
        _magazineIssueCode = jsonObject.optString("Code", "");
        _issueName = jsonObject.optString("IssueName", "");
        _headCode = jsonObject.optString("HeadCode", "");
        _author = jsonObject.optString("Author", "");
        _pageCount = jsonObject.optInt("PageCount", 0);
        _parentCode = jsonObject.optString("ParentCode", "");

        // PriceInfoParser gets the whole object as text plus the key "Prices". If it throws
        // ParseException2, the error is only logged and _pricesList stays null, so getPrices can
        // return null.
        PriceInfoParser priceInfoParser = new PriceInfoParser();
        try {
            _pricesList = new PricesList(priceInfoParser.parseArray(jsonObject.toString(), "Prices"));
        } catch (ParseException2 e) {
            Log.e("JsonConverter Error", "priceList");
        }
        if (jsonObject.has("PricesExpire")) {
            jsonObject.getString("PricesExpire");
        }
        // The issue date text starts at a fixed default. It is replaced by IssueDate when that key
        // exists, unless the value is JSON null, which org.json's getString returns as the text
        // "null".
        date2 = "2011/07/01";
        if (jsonObject.has("IssueDate")) {
            date1 = jsonObject.getString("IssueDate");
            date2 = date1;
            if (date1.equals("null"))
                date2 = "2011/07/01";
        }
        // These four stay null, not "", when their keys are absent, unlike the optString fields
        // above.
        if (jsonObject.has("CoverUrl"))
            _coverUrl = jsonObject.getString("CoverUrl");
        if (jsonObject.has("CoverPath"))
            _coverPath = jsonObject.getString("CoverPath");
        if (jsonObject.has("Volume"))
            _volume = jsonObject.getString("Volume");
        if (jsonObject.has("Number"))
            _number = jsonObject.getString("Number");
        if (jsonObject.has("DueDate"))
            _dueDate = jsonObject.getString("DueDate");
        // optBoolean defaults to false. optDouble without a fallback returns NaN when
        // PrintListPrice is missing.
        _ispurchased = jsonObject.optBoolean("IsPurchased");
        _printPriceList = jsonObject.optDouble("PrintListPrice");
        _publisher = jsonObject.optString("Publisher", "");
        _printLength = jsonObject.optString("PrintLength", "");
        _summary = jsonObject.optString("Summary", "");
        _category = jsonObject.optString("Category", "");

        // Revision uses getInt, so a non-numeric value throws and aborts construction. The sizes
        // and read direction use optInt, which yields 0 for a bad or missing value.
        if (jsonObject.has("Revision"))
            _revision = jsonObject.getInt("Revision");
        if (jsonObject.has("FileSize"))
            _filesize = jsonObject.optInt("FileSize");
        if (jsonObject.has("InteractiveSize"))
            _interactivesize = jsonObject.optInt("InteractiveSize");
        if (jsonObject.has("ReadDirection"))
            mReadDirection = jsonObject.optInt("ReadDirection");

        // Platform defaults to 0; isIOS treats only 1 as iOS.
        _sortIndex = jsonObject.optInt("SortIndex", 0);
        _platform = jsonObject.optInt("Platform");
        _hashCode = jsonObject.optString(HASHCODE, "");

        _isSample = jsonObject.optBoolean(ISSAMPLE, false);
        // HasSingleCover defaults to true when the key is absent, while IsSample defaults to
        // false.
        _hasSingleCover = jsonObject.optBoolean(HASSINGLECOVER, true);
        _itemCode = jsonObject.optString("ItemCode", "");

        // Each array element is stored as text. A numeric 3 becomes "3", which is the value
        // isEpubFormat looks for.
        if (jsonObject.has(SUPPORTFORMAT)) {
            JSONArray jsonArray = jsonObject.getJSONArray(SUPPORTFORMAT);
            for (int i = 0; i < jsonArray.length(); i++) {
                _listSupportFormat.add(jsonArray.getString(i));
            }
        }
        _printListPriceCurrency = jsonObject.optString(PRINTLISTPRICECURRENCY);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // Parsing in UTC with the yyyy/MM/dd pattern matches the format parseToJson writes, so a
        // date written out and read back keeps the same day.
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy/MM/dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        simpleDateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
        // If the text does not match yyyy/MM/dd, for example with dashes as separators, the stack
        // trace is printed and _issueDate stays null.
        try {
            _issueDate = simpleDateFormat2.parse(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each int flag counts as true only when greater than zero: 1 gives true, while 0 or -1 give
     * false. The list arguments are kept by reference. _coverUrl is not among the parameters and
     * stays null.
     */
    public MagazineIssueInfo(
            String issueCode,
            String magazineName,
            String author,
            String category,
            String coverPath,
            String hashCode,
            String headcode,
            String issueName,
            String parentCode,
            String volume,
            String number,
            int pageCount,
            int _revision,
            String publisher,
            String printLength,
            int sortIndex,
            String summary,
            int platform,
            int magazineType,
            String printListPriceCurrency,
            int isComplete,
            int hasSingleCover,
            int isPurchase,
            int isSample,
            double printPriceList,
            Date pricesExpire,
            Date issueDate,
            PricesList list,
            List<String> listSupportedFormat
    ) {

        this._magazineIssueCode = issueCode;
        this._author = author;
        this._category = category;
        this._coverPath = coverPath;
        this._hashCode = hashCode;
        this._headCode = headcode;
        this._magazineName = magazineName;
        this._issueName = issueName;
        this._parentCode = parentCode;
        this._volume = volume;
        this._number = number;
        this._pageCount = pageCount;
        this._revision = _revision;
        this._publisher = publisher;
        this._printLength = printLength;
        this._sortIndex = sortIndex;
        this._summary = summary;
        this._platform = platform;
        this._magazineType = magazineType;
        this._printListPriceCurrency = printListPriceCurrency;
        this._isComplete = (isComplete > 0);
        this._hasSingleCover = (hasSingleCover > 0);
        this._isSample = (isSample > 0);
        this._ispurchased = (isPurchase > 0);
        this._printPriceList = printPriceList;
        this._pricesExpire = pricesExpire;
        this._issueDate = issueDate;
        this._pricesList = list;
        this._listSupportFormat = listSupportedFormat;

    }

    /**
     * Only the key is set; every other field keeps its declared default, such as the -404
     * revisions and the empty format list.
     */
    public MagazineIssueInfo(String code) {
        _magazineIssueCode = code;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, so both methods must change
     * together. The boolean flags, the two Date fields, _pricesList and the OrmLib reference are
     * not in the parcel. A restored copy has false, null or 0 there, and its revisions and
     * timestamp come from the parcel rather than the field defaults.
     */
    protected MagazineIssueInfo(Parcel in) {
        _bm = in.readParcelable(Bitmap.class.getClassLoader());
        _parentPackCount = in.readInt();
        _dueDate = in.readString();
        _magazineIssueCode = in.readString();
        _magazineType = in.readInt();
        _printListPriceCurrency = in.readString();
        _sortIndex = in.readInt();
        _summary = in.readString();
        _hashCode = in.readString();
        _platform = in.readInt();
        _revision = in.readInt();
        _publisher = in.readString();
        _printLength = in.readString();
        _category = in.readString();
        _printPriceList = in.readDouble();
        _pageCount = in.readInt();
        _parentCode = in.readString();
        _priceExpireText = in.readString();
        _issueDateText = in.readString();
        _coverUrl = in.readString();
        _coverPath = in.readString();
        _volume = in.readString();
        _number = in.readString();
        _magazineName = in.readString();
        _issueName = in.readString();
        _headCode = in.readString();
        _author = in.readString();
        _remainingIssues = in.readInt();
        _isbn = in.readString();
        _language = in.readString();
        _totalIssues = in.readInt();
        _type = in.readString();
        _pricesListString = in.readString();
        _itemCode = in.readString();
        _strListSupportFormat = in.readString();
        _filesize = in.readInt();
        _interactivesize = in.readInt();
        mContentRevision = in.readInt();
        oldContentRevision = in.readInt();
        timestamp = in.readString();
        mReadDirection = in.readInt();
        // Read last because writeStringList is the last write in writeToParcel.
        _listSupportFormat = in.createStringArrayList();
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<MagazineIssueInfo> CREATOR = new Creator<MagazineIssueInfo>() {
        @Override
        public MagazineIssueInfo createFromParcel(Parcel in) {
            return new MagazineIssueInfo(in);
        }

        @Override
        public MagazineIssueInfo[] newArray(int size) {
            return new MagazineIssueInfo[size];
        }
    };

    public int getContentRevision() {
        return mContentRevision;
    }

    public void setContentRevision(int ContentRevision) {
        this.mContentRevision = ContentRevision;
    }

    public boolean isRemove() {
        return isRemove;
    }

    public void setRemove(boolean isRemove) {
        this.isRemove = isRemove;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setIsReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }

    public void setDueDate(String str) {
        this._dueDate = str;
    }

    public String getDueDate() {
        return _dueDate;
    }

    public void setOrmLib(OrmLib mOrmLib) {
        this._listOfOrmLib = mOrmLib;
    }

    public OrmLib getLibList() {
        return _listOfOrmLib;
    }

    public void setPricesListString(String priceListString) {
        _pricesListString = priceListString;
    }

    public String getPricesListString() {
        return _pricesListString;
    }

    public void setPricesList(PricesList mList) {
        _pricesList = mList;
    }

    public void setStringListSupportFormat(String str) {
        _strListSupportFormat = str;
    }

    public String getStringListSupportFormat() {
        return _strListSupportFormat;
    }

    public List<String> getListSupportFormat() {
        return _listSupportFormat;
    }

    /**
     * Rebuilds the in-memory prices from the stored JSON-array text. A null string leaves
     * _pricesList unchanged. Malformed text prints the stack trace and also leaves the previous
     * value.
     */
    public void parsePriceListToObject() {
        if (_pricesListString != null) {
            try {
                _pricesList = new PricesList(new JSONArray(_pricesListString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every bracket and splits on commas. "[1,3]" appends "1" and "3", while "[1, 3]"
     * appends "1" and " 3" with the space kept, which isEpubFormat does not match to "3". "[]"
     * appends one empty string. Because entries are appended, calling this twice duplicates them.
     */
    public void parseStringListSupportToList() {
        if (_strListSupportFormat != null) {
            String[] arr = _strListSupportFormat.replace("[", "").replace("]", "").split(",");
            Collections.addAll(_listSupportFormat, arr);
        }
    }

    public boolean isHasSingleCover() {
        return _hasSingleCover;
    }

    public void setMagazineType(int magazinetype) {
        _magazineType = magazinetype;
    }

    public int getMagazineType() {
        return _magazineType;
    }

    public void setMagazineName(String name) {
        _magazineName = name;
    }

    public void setSample(boolean bool) {
        _isSample = bool;
    }

    @Override
    public boolean isSample() {
        return _isSample;
    }

    public void setComplete(boolean flag) {
        _isComplete = flag;
    }

    public boolean isCompleteInfo() {
        return _isComplete;
    }

    public String getPrintListPriceCurrency() {
        return _printListPriceCurrency;
    }

    /**
     * Platform value 1 is the only one treated as iOS; the JSON default 0 is not.
     */
    public boolean isIOS() {
        return _platform == 1;
    }

    /**
     * Passing a null value to JSONObject.put removes the key, so null fields are simply absent
     * from the result. Any exception stops filling at that key and the partly filled object is
     * still returned. One example is put rejecting a NaN PrintListPrice, which the JSON
     * constructor stores when that key is missing.
     */
    @Override
    public JSONObject parseToJson() {
        JSONObject mJSON = new JSONObject();
        try {

            mJSON.put("DueDate", _dueDate);
            mJSON.put("Code", _magazineIssueCode);
            mJSON.put("MagazineName", _magazineName);
            mJSON.put("MagazineType", _magazineType);
            mJSON.put("IssueName", _issueName);
            mJSON.put("HeadCode", _headCode);
            mJSON.put("CoverUrl", _coverUrl);
            mJSON.put("CoverPath", _coverPath);
            mJSON.put("Author", _author);
            mJSON.put("PageCount", _pageCount);
            mJSON.put("ParentCode", _parentCode);
            // Prices are written only when the in-memory list exists. Stored text that was never
            // parsed with parsePriceListToObject is not emitted.
            if (_pricesList != null)
                mJSON.put("Prices", _pricesList.parseToJson());
            if (_pricesExpire != null)
                mJSON.put("PricesExpire", _pricesExpire.toString());
            // The issue date is written in the yyyy/MM/dd form that the constructor parses. This
            // formatter uses UTC, as the constructor does.
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy/MM/dd");
            simpleDateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (_issueDate != null) {
                mJSON.put("IssueDate", simpleDateFormat2.format(_issueDate));
            }
            mJSON.put("Volume", _volume);
            mJSON.put("Number", _number);
            mJSON.put("IsPurchased", _ispurchased);
            mJSON.put("Revision", _revision);
            mJSON.put("PrintListPrice", _printPriceList);
            mJSON.put("Summary", _summary);
            mJSON.put("Publisher", _publisher);
            mJSON.put("PrintLength", _printLength);
            mJSON.put("Category", _category);
            mJSON.put("SortIndex", _sortIndex);
            mJSON.put("Platform", _platform);
            mJSON.put(HASHCODE, _hashCode);
            mJSON.put(ISSAMPLE, _isSample);
            mJSON.put(HASSINGLECOVER, _hasSingleCover);
            mJSON.put("ItemCode", _itemCode);
            JSONArray jsonArray = new JSONArray();
            for (String str : _listSupportFormat) {
                jsonArray.put(str);
            }
            mJSON.put(SUPPORTFORMAT, jsonArray);
            mJSON.put(PRINTLISTPRICECURRENCY, _printListPriceCurrency);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mJSON;
    }

    @Override
    public Date getIssuePublishDate() {
        return new Date();
    }

    @Override
    public Date getIssueAddedToLibraryDate() {
        return new Date();
    }

    public PricesList getPrices() {
        return _pricesList;
    }

    public void setSortIndex(int index) {
        _sortIndex = index;
    }

    public int getSortIndex() {
        return _sortIndex;
    }

    public String getSummary() {
        return _summary;
    }

    public boolean isPurchased() {
        return _ispurchased;
    }

    public void setMagazineIssueCode(String code) {
        _magazineIssueCode = code;
    }

    public String getMagazineIssueCode() {
        return _magazineIssueCode;
    }

    @Override
    public String getName() {
        return _issueName;
    }

    @Override
    public String getMagazineName() {
        return _magazineName;
    }

    @Override
    public String getIssueCode() {
        return _magazineIssueCode;
    }

    /**
     * getMagazineCode, setMagazineCode, getHeadCode and setHeadCode all use the same _headCode
     * field.
     */
    @Override
    public String getMagazineCode() {
        return _headCode;
    }

    public void setMagazineCode(String code) {
        _headCode = code;
    }

    /**
     * Type 1 (TYPE_BOOK) shows only the magazine name. Any other type joins the magazine name and
     * issue name, so names "A" and "B" give "A | B".
     */
    @Override
    public String getDisplayTitleReader() {
        if (getKind() == 1) {
            return this._magazineName;
        } else {
            return this._magazineName + " | " + this._issueName;
        }
    }

    @Override
    public int getMagazineIssueType() {
        return this._magazineType;
    }

    public void setIssueName(String name) {
        _issueName = name;
    }

    public String getIssueName() {
        return _issueName;
    }

    public void setHeadCode(String code) {
        _headCode = code;
    }

    public String getHeadCode() {
        return _headCode;
    }

    @Override
    public String getAuthor() {
        return _author;
    }

    /**
     * getKind, getMagazineType and getMagazineIssueType all return the same _magazineType value.
     */
    @Override
    public int getKind() {
        return _magazineType;
    }

    /**
     * The title is the magazine name, not the issue name that getName returns.
     */
    @Override
    public String getTitle() {
        return _magazineName;
    }

    public void setCoverUrl(String url) {
        _coverUrl = url;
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

    public String getPublisher() {
        return _publisher;
    }

    public String getPrintlength() {
        return _printLength;
    }

    public String getCategory() {
        return _category;
    }

    public void setIssueDate(Date date) {
        _issueDate = date;
    }

    public Date getIssueDate() {
        return _issueDate;
    }

    @Override
    public String getCoverUrl() {
        return _coverUrl;
    }

    public Bitmap getBitmap() {
        return _bm;
    }

    public void setBitmap(Bitmap bitmap) {
        _bm = bitmap;
    }

    public void setCoverPath(String path) {
        _coverPath = path;
    }

    public String getCoverPath() {
        return _coverPath;
    }

    public String getVolume() {
        return _volume;
    }

    public void setIsPurchase(boolean flag) {
        _ispurchased = flag;
    }

    public String getNumber() {
        return _number;
    }

    public String getLanguage() {
        return _language;
    }

    public int getTotalIssues() {
        return _totalIssues;
    }

    public String getType() {
        return _type;
    }

    public int getRevision() {
        return _revision;
    }

    public void setRevision(int rev) {
        _revision = rev;
    }

    /**
     * Not persisted; defaults to 1 and is carried only through the Parcel.
     */
    public void setParentPackCount(int count) {
        _parentPackCount = count;
    }

    public int getParentPackCount() {
        return _parentPackCount;
    }

    public double getPrintListPrice() {
        return _printPriceList;
    }

    /**
     * Calls getMagazineIssueType for each comparison. Types 4 to 8, TYPE_NONE and any unknown
     * value all end in the final BOOK return.
     */
    @Override
    public ContentType getContentType() {
        if (getMagazineIssueType() == TYPE_MAGAZINE) {
            return ContentType.MAGAZINE;
        } else if (getMagazineIssueType() == TYPE_BOOK) {
            return ContentType.BOOK;
        } else if (getMagazineIssueType() == TYPE_NEWSPAPER) {
            return ContentType.NEWSPAPER;
        } else if (getMagazineIssueType() == TYPE_AUDIO_BOOKS) {
            return ContentType.AUDIO;
        }
        return ContentType.BOOK;
    }

    public String getHashCode() {
        return _hashCode;
    }

    public void setHashCode(String hashCode) {
        _hashCode = hashCode;
    }

    public int getRemainingIssues() {
        return _remainingIssues;
    }

    /**
     * The list must not be null here: the loop dereferences it, which matters after the full-value
     * constructor is given a null list. The flag set through setIsEpubFormat makes the result true
     * even when the list lacks the EPUB entry.
     */
    @Override
    public boolean isEpubFormat() {
        boolean isIOS4 = false;
        for (String str : _listSupportFormat) {
            // "3" marks the EPUB media format
            if (str.equals("3")) {
                isIOS4 = true;
                break;
            }
        }
        return isIOS4 || this.isEpubFormat;
    }

    @Override
    public boolean isPDFFormat() {
        // PDF is the fallback: any issue that is neither Ixvavel nor EPUB counts as PDF,
        // including one with an empty format list.
        return !isIxvavelFormat() && !isEpubFormat();
    }

    /**
     * Read direction 1 is the only value that counts as inverted; 0 and every other value give
     * false.
     */
    @Override
    public boolean isInvert() {
        mIsInvert = (mReadDirection == 1);
        return mIsInvert;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is the contract the Parcel constructor reads back. Adding a field means
     * inserting it at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_bm, flags);
        dest.writeInt(_parentPackCount);
        dest.writeString(_dueDate);
        dest.writeString(_magazineIssueCode);
        dest.writeInt(_magazineType);
        dest.writeString(_printListPriceCurrency);
        dest.writeInt(_sortIndex);
        dest.writeString(_summary);
        dest.writeString(_hashCode);
        dest.writeInt(_platform);
        dest.writeInt(_revision);
        dest.writeString(_publisher);
        dest.writeString(_printLength);
        dest.writeString(_category);
        dest.writeDouble(_printPriceList);
        dest.writeInt(_pageCount);
        dest.writeString(_parentCode);
        dest.writeString(_priceExpireText);
        dest.writeString(_issueDateText);
        dest.writeString(_coverUrl);
        dest.writeString(_coverPath);
        dest.writeString(_volume);
        dest.writeString(_number);
        dest.writeString(_magazineName);
        dest.writeString(_issueName);
        dest.writeString(_headCode);
        dest.writeString(_author);
        dest.writeInt(_remainingIssues);
        dest.writeString(_isbn);
        dest.writeString(_language);
        dest.writeInt(_totalIssues);
        dest.writeString(_type);
        dest.writeString(_pricesListString);
        dest.writeString(_itemCode);
        dest.writeString(_strListSupportFormat);
        dest.writeInt(_filesize);
        dest.writeInt(_interactivesize);
        dest.writeInt(mContentRevision);
        dest.writeInt(oldContentRevision);
        dest.writeString(timestamp);
        dest.writeInt(mReadDirection);
        dest.writeStringList(_listSupportFormat);
    }

    @Override
    public boolean isDisney() {
        return false;
    }

    public String getItemCode() {
        return _itemCode;
    }

    public void setAuthor(String author) {
        _author = author;
    }

    public int getFilesize() {
        return _filesize;
    }

    public void setFilesize(int filesize) {
        _filesize = filesize;
    }

    public int getInteractiveSize() {
        return _interactivesize;
    }

    public void setInteractiveSize(int size) {
        _interactivesize = size;
    }

    @Override
    public boolean isFromActionPoint() {
        return false;
    }

    @Override
    public void setIsFromActionPoint(boolean bool) {
    }

    @Override
    public boolean isViewFromDetailPage() {
        return false;
    }

    public int getReadDirection() {
        return mReadDirection;
    }

    public void setReadDirection(int readDirection) {
        mReadDirection = readDirection;
    }

    /**
     * Always false in this class, so the Ixvavel branches of isPDFFormat and getActiveFormat never
     * fire for these issues.
     */
    @Override
    public boolean isIxvavelFormat() {
        return false;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getOldContentRevision() {
        return oldContentRevision;
    }

    /**
     * Persisted flag, false by default, that callers set and read; nothing in this class acts on
     * it.
     */
    public void setMustUpdateToServer(boolean mustUpdateToServer) {
        this.mustUpdateToServer = mustUpdateToServer;
    }

    public boolean isMustUpdateToServer() {
        return mustUpdateToServer;
    }

    /**
     * Persisted and parcelled alongside mContentRevision, with the same -404 starting value.
     */
    public void setOldContentRevision(int oldContentRevision) {
        this.oldContentRevision = oldContentRevision;
    }

    /**
     * The PDF check runs first and is simply the negation of the EPUB check here, so the result is
     * PDF or Epub. IXVAVEL and NONE are not reached by this class.
     */
    @Override
    public ContentFormat getActiveFormat() {
        if (isPDFFormat()) {
            return ContentFormat.PDF;
        } else if (isEpubFormat()) {
            return ContentFormat.Epub;
        } else if (isIxvavelFormat()) {
            return ContentFormat.IXVAVEL;
        }
        return ContentFormat.NONE;
    }

    /**
     * Forces EPUB handling regardless of the format list. The flag is not persisted or parcelled,
     * so it must be set again on a loaded or restored copy.
     */
    public void setIsEpubFormat(boolean isEpubFormat) {
        this.isEpubFormat = isEpubFormat;
    }

}
