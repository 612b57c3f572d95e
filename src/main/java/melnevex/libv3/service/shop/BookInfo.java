/*
 * Holds one shop title, such as a book, magazine issue or newspaper, filled by Jackson from JSON
 * properties and shown to list, detail and reader code through the types it implements. Many
 * string getters turn a null field into an empty string, while several interface methods return
 * the raw field. Price helpers filter the Prices list by payment method and test flag into two
 * lists the object reuses, and cache the WEB_TH and FREE prices in fields. Format answers come
 * from SupportedMediaFormats, and content type comes from a magazine type that is set only through
 * setMagazineType.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MagazineIssueInfoReaderCore;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.DateFormatter;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.ui.c.items.DetailIssueItem;

import org.json.JSONObject;

public class BookInfo extends MagazineIssueInfoReaderCore implements Serializable, IssueItem, DetailIssueItem {
    private static final long serialVersionUID = -5774850115892091064L;
    @JsonProperty("IsDisney")
    private boolean isDisney;
    /**
     * Not read from JSON; only setIsFromActionPoint changes it.
     */
    private boolean isFromActionPoint;
    @JsonProperty("IsMarker")
    private boolean IsMarker;
    @JsonProperty("IsMatureContent")
    private boolean isMatureContent;
    @JsonProperty("IsNewspaper")
    private boolean IsNewspaper;
    /**
     * Not read from JSON; only setIsViewFromDetailPage changes it.
     */
    private boolean isViewFromDetailPage;
    @JsonProperty("Author")
    private String _author;
    @JsonProperty("AuthorImage")
    private String _authorimage;
    @JsonProperty("AuthorLink")
    private String _authorlink;
    @JsonProperty("BestSellerPrimaryCateRank")
    private int _bestsellerprimarycaterank;
    @JsonProperty("BestSellerRank")
    private int _bestsellerrank;
    @JsonProperty("BestSellerSecondaryCateRank")
    private int _bestsellersecondarycaterank;
    @JsonProperty("BookStatus")
    private int _bookstatus;
    @JsonProperty("Category")
    private String _category;
    @JsonProperty("Code")
    private String _code;
    @JsonProperty("Country")
    private String _country;
    @JsonProperty("CoverUrl")
    private String _coverurl;
    @JsonProperty("FileSize")
    private double _filesize;
    @JsonProperty("Hash")
    private String _hash;
    @JsonProperty("HasSingleCoverPage")
    private boolean _hassinglecoverpage;
    @JsonProperty("HeadCode")
    private String _headcode;
    @JsonProperty("InteractiveSize")
    private int _interactivesize;
    @JsonProperty("ISBN")
    private String _isbn;
    @JsonProperty("IsFetchedFromCache")
    private boolean _isfetchedfromcache;
    @JsonProperty("IsGetSample")
    private boolean _isgetsample;
    @JsonProperty("IsPurchased")
    private boolean _ispurchased;
    @JsonProperty("IssueDate")
    private String _issuedate;
    @JsonProperty("IssueName")
    private String _issuename;
    @JsonProperty("Language")
    private String _language;
    /**
     * Has no JSON property, so a freshly read object holds 0 here until setMagazineType is called;
     * getKind, getMagazineIssueType and getContentType all read it, which makes such an object
     * report a magazine.
     */
    private int _magazineType;
    @JsonProperty("MagazineName")
    private String _magazinename;
    @JsonProperty("Number")
    private String _number;
    @JsonProperty("MelnevexSaleDate")
    private String _ookbeesaledate;
    @JsonProperty("PageCount")
    private int _pagecount;
    @JsonProperty("ParentCode")
    private String _parentcode;
    @JsonProperty("Platform")
    private int _platform;
    @JsonProperty("PricesExpire")
    private String _pricesexpire;
    @JsonProperty("PrimaryCategoryImage")
    private String _primarycategoryimage;
    @JsonProperty("PrimaryCategoryLink")
    private String _primarycategorylink;
    @JsonProperty("PrimaryCategoryName")
    private String _primarycategoryname;
    @JsonProperty("PrintLength")
    private String _printlength;
    @JsonProperty("PrintListPrice")
    private float _printlistprice;
    @JsonProperty("PrintListPriceCurrency")
    private String _printlistpricecurrency;
    @JsonProperty("Publisher")
    private String _publisher;
    @JsonProperty("PublisherImage")
    private String _publisherimage;
    @JsonProperty("PublisherLink")
    private String _publisherlink;
    @JsonProperty("Revision")
    private int _revision;
    @JsonProperty("SecondaryCategoryImage")
    private String _secondarycategoryimage;
    @JsonProperty("SecondaryCategoryLink")
    private String _secondarycategorylink;
    @JsonProperty("SecondaryCategoryName")
    private String _secondarycategoryname;
    @JsonProperty("Summary")
    private String _summary;
    @JsonProperty("SupportInteractiveAudio")
    private int _supportinteractiveaudio;
    @JsonProperty("SupportInteractiveImage")
    private int _supportinteractiveimage;
    @JsonProperty("SupportInteractiveVideo")
    private int _supportinteractivevideo;
    @JsonProperty("Type")
    private String _type;
    /**
     * Caches written by the WEB_TH and FREE getters; each keeps its last value when a later scan
     * finds no match, starting at 0.0 or null.
     */
    private double _viewprice;
    private double _viewpriceFree;
    private String _viewpriceFreetxt;
    private String _viewpricetxt;
    @JsonProperty("Volume")
    private String _volume;
    @JsonProperty("ReadDirection")
    private int mReadDirection;
    @JsonProperty("Prices")
    private List<PriceInfo> _prices = new ArrayList();
    @JsonProperty("SupportedMediaFormats")
    private List<Integer> _supportedmediaformats = new ArrayList();
    /**
     * usertestpricelist is shared by five getters, each clearing it first, so a list obtained from
     * one is emptied and refilled by the next; viewpricetxtlist works the same way for
     * getSubListPricesByMethod.
     */
    private List<PriceInfo> usertestpricelist = new ArrayList();
    private List<PriceInfo> viewpricetxtlist = new ArrayList();

    public int getMagazineType() {
        return this._magazineType;
    }

    public void setMagazineType(int magazineType) {
        this._magazineType = magazineType;
    }

    public boolean getIsFetchedFromCache() {
        return this._isfetchedfromcache;
    }

    public String getCode() {
        // Null becomes an empty string here and in the other getters written this way, so callers
        // can use string methods without a null check; getIssueCode returns this same field raw.
        String str = this._code;
        return str == null ? "" : str;
    }

    public void setCode(String code) {
        this._code = code;
    }

    @Override
    public String getAuthor() {
        String str = this._author;
        return str == null ? "" : str;
    }

    @Override
    public int getKind() {
        return this._magazineType;
    }

    @Override
    public String getTitle() {
        // Gives the magazine name, an empty string when unset, rather than the issue name.
        return getMagazineName();
    }

    @Override
    public boolean isDisney() {
        return this.isDisney;
    }

    public void setAuthor(String author) {
        this._author = author;
    }

    public String getAuthorimage() {
        return this._authorimage;
    }

    public String getAuthorLink() {
        String str = this._authorlink;
        return str == null ? "" : str;
    }

    public int getBestSellerPrimaryCateRank() {
        return this._bestsellerprimarycaterank;
    }

    public int getBestSellerRank() {
        return this._bestsellerrank;
    }

    public int getBestSellerSecondaryCateRank() {
        return this._bestsellersecondarycaterank;
    }

    public int getBookStatus() {
        return this._bookstatus;
    }

    public String getCategory() {
        return this._category;
    }

    public String getCountry() {
        return this._country;
    }

    @Override
    public String getCoverUrl() {
        return this._coverurl;
    }

    public void setCoverUrl(String coverUrl) {
        this._coverurl = coverUrl;
    }

    public double getFileSize() {
        return this._filesize;
    }

    public boolean getHasSingleCoverPage() {
        return this._hassinglecoverpage;
    }

    public String getHash() {
        return this._hash;
    }

    public String getHeadCode() {
        String str = this._headcode;
        return str == null ? "" : str;
    }

    public String getISBN() {
        return this._isbn;
    }

    public double getInteractiveSize() {
        // Widens the stored int, e.g. 2048 becomes 2048.0.
        return (double) this._interactivesize;
    }

    public boolean getIsGetSample() {
        return this._isgetsample;
    }

    public boolean getIsPurchased() {
        return this._ispurchased;
    }

    public String getIssueDate() {
        return this._issuedate;
    }

    public String getIssueName() {
        String str = this._issuename;
        return str == null ? "" : str;
    }

    public void setIssueName(String issueName) {
        this._issuename = issueName;
    }

    public String getLanguage() {
        return this._language;
    }

    public void setMagazineName(String magazineName) {
        this._magazinename = magazineName;
    }

    public String getNumber() {
        return this._number;
    }

    public String getMelnevexSaleDate() {
        return this._ookbeesaledate;
    }

    public int getPageCount() {
        return this._pagecount;
    }

    public String getParentCode() {
        String str = this._parentcode;
        return str == null ? "" : str;
    }

    public int getPlatform() {
        return this._platform;
    }

    public String getPricesExpire() {
        return this._pricesexpire;
    }

    public String getPrimarycategoryimage() {
        return this._primarycategoryimage;
    }

    public String getPrimaryCategoryLink() {
        String str = this._primarycategorylink;
        return str == null ? "" : str;
    }

    public String getPrimaryCategoryName() {
        String str = this._primarycategoryname;
        return str == null ? "" : str;
    }

    public String getPrintLength() {
        return this._printlength;
    }

    public float getPrintListPrice() {
        return this._printlistprice;
    }

    public String getPrintListPriceCurrency() {
        return this._printlistpricecurrency;
    }

    public String getPublisher() {
        String str = this._publisher;
        return str == null ? "" : str;
    }

    public String getPublisherimage() {
        return this._publisherimage;
    }

    public String getPublisherLink() {
        String str = this._publisherlink;
        return str == null ? "" : str;
    }

    public int getRevision() {
        return this._revision;
    }

    public String getSecondarycategoryimage() {
        return this._secondarycategoryimage;
    }

    public String getSecondaryCategoryLink() {
        String str = this._secondarycategorylink;
        return str == null ? "" : str;
    }

    public String getSecondaryCategoryName() {
        String str = this._secondarycategoryname;
        return str == null ? "" : str;
    }

    public String getSummary() {
        return this._summary;
    }

    public int getSupportInteractiveAudio() {
        return this._supportinteractiveaudio;
    }

    public int getSupportInteractiveImage() {
        return this._supportinteractiveimage;
    }

    public int getSupportInteractiveVideo() {
        return this._supportinteractivevideo;
    }

    public String getType() {
        String str = this._type;
        return str == null ? "" : str;
    }

    public void setType(String type) {
        this._type = type;
    }

    public String getVolume() {
        return this._volume;
    }

    public List<PriceInfo> getSubListPrices() {
        return this._prices;
    }

    public List<Integer> getSublistSupportedMediaInfo() {
        return this._supportedmediaformats;
    }

    /**
     * Takes the text of the first WEB_TH entry; with no match, or when an exception ends the scan,
     * the text from an earlier call comes back, null if there was none.
     */
    public String getViewPriceText_WEB_TH() {
        try {
            for (PriceInfo priceInfo : this._prices) {
                if (priceInfo.getMethod().equals("WEB_TH")) {
                    this._viewpricetxt = priceInfo.getPriceText();
                    break;
                }
            }
        } catch (Exception unused) {
        }
        return this._viewpricetxt;
    }

    /**
     * Same search for the numeric price, which stays 0.0 until a WEB_TH entry has been found.
     */
    public double getViewPrice_WEB_TH() {
        try {
            for (PriceInfo priceInfo : this._prices) {
                if (priceInfo.getMethod().equals("WEB_TH")) {
                    this._viewprice = priceInfo.getPrice();
                    break;
                }
            }
        } catch (Exception unused) {
        }
        return this._viewprice;
    }

    /**
     * Same as the WEB_TH text lookup but for the first FREE entry, kept in its own field.
     */
    public String getViewPriceText_FREE() {
        try {
            for (PriceInfo priceInfo : this._prices) {
                if (priceInfo.getMethod().equals("FREE")) {
                    this._viewpriceFreetxt = priceInfo.getPriceText();
                    break;
                }
            }
        } catch (Exception unused) {
        }
        return this._viewpriceFreetxt;
    }

    /**
     * Numeric FREE price, 0.0 until a FREE entry has been found.
     */
    public double getViewPrice_FREE() {
        try {
            for (PriceInfo priceInfo : this._prices) {
                if (priceInfo.getMethod().equals("FREE")) {
                    this._viewpriceFree = priceInfo.getPrice();
                    break;
                }
            }
        } catch (Exception unused) {
        }
        return this._viewpriceFree;
    }

    /**
     * Collects entries whose method equals platform, in list order; prices [AIS, WEB_TH, AIS] with
     * AIS give the first and third, and an exception keeps the entries added so far.
     */
    public List<PriceInfo> getSubListPricesByMethod(String platform) {
        if (this.viewpricetxtlist.size() != 0) {
            this.viewpricetxtlist.clear();
        }
        try {
            for (int i = 0; i < this._prices.size(); i++) {
                if (((PriceInfo) this._prices.get(i)).getMethod().equals(platform)) {
                    this.viewpricetxtlist.add(this._prices.get(i));
                }
            }
        } catch (Exception unused) {
        }
        return this.viewpricetxtlist;
    }

    /**
     * Keeps non-test entries whose method is AIS or WEB_TH; FREE entries are left out here, unlike
     * in the AIS/WEB_TH/FREE variant.
     */
    public List<PriceInfo> getSubListPricesForNonUsertest() {
        this.usertestpricelist.clear();
        try {
            for (int i = 0; i < this._prices.size(); i++) {
                if (!this._prices.get(i).getIsTest()) {
                    if (this._prices.get(i).getMethod().equals("AIS") || ((PriceInfo) this._prices.get(i)).getMethod().equals("WEB_TH")) {
                        this.usertestpricelist.add(this._prices.get(i));
                    }
                }
            }
        } catch (Exception unused) {
        }
        return this.usertestpricelist;
    }

    /**
     * Keeps non-test entries whose method is platform or FREE; with platform AIS, prices [AIS
     * marked test, AIS, FREE, WEB_TH] give the second and third.
     */
    public List<PriceInfo> getSubListPricesForNonUsertestByMethod(String platform) {
        this.usertestpricelist.clear();
        try {
            for (int i = 0; i < this._prices.size(); i++) {
                if (!this._prices.get(i).getIsTest()) {
                    if (this._prices.get(i).getMethod().equals(platform) || this._prices.get(i).getMethod().equals("FREE")) {
                        this.usertestpricelist.add(this._prices.get(i));
                    }
                }
            }
        } catch (Exception unused) {
        }
        return this.usertestpricelist;
    }

    /**
     * Keeps every entry not marked as test, whatever its method.
     */
    public List<PriceInfo> getSubListPricesForNonUsertestAllMethod() {
        this.usertestpricelist.clear();
        try {
            for (int i = 0; i < this._prices.size(); i++) {
                if (!this._prices.get(i).getIsTest()) {
                    this.usertestpricelist.add(this._prices.get(i));
                }
            }
        } catch (Exception unused) {
        }
        return this.usertestpricelist;
    }

    /**
     * Same filter as getSubListPricesForNonUsertest, but FREE entries are kept too.
     */
    public List<PriceInfo> getSubListPricesForNonUsertest_AIS_WEBTH_Method() {
        this.usertestpricelist.clear();
        try {
            for (int i = 0; i < this._prices.size(); i++) {
                if (!this._prices.get(i).getIsTest()) {
                    if (this._prices.get(i).getMethod().equals("AIS") || ((PriceInfo) this._prices.get(i)).getMethod().equals("WEB_TH") || ((PriceInfo) this._prices.get(i)).getMethod().equals("FREE")) {
                        this.usertestpricelist.add(this._prices.get(i));
                    }
                }
            }
        } catch (Exception unused) {
        }
        return this.usertestpricelist;
    }

    /**
     * Copies every entry, test ones included, into the shared list.
     */
    public List<PriceInfo> getSubListPricesAllMethodForUserTest() {
        this.usertestpricelist.clear();
        try {
            for (int i = 0; i < this._prices.size(); i++) {
                this.usertestpricelist.add(this._prices.get(i));
            }
        } catch (Exception unused) {
        }
        return this.usertestpricelist;
    }

    /**
     * Carries only name, code, author, magazine type, read direction and cover URL; parseToJson
     * builds its JSON from this object, so no other field reaches it.
     */
    public MagazineIssueInfo parseToOlderMagazineIssueInfo() {
        MagazineIssueInfo magazineIssueInfo = new MagazineIssueInfo();
        magazineIssueInfo.setMagazineName(this._magazinename);
        magazineIssueInfo.setMagazineIssueCode(this._code);
        magazineIssueInfo.setAuthor(this._author);
        magazineIssueInfo.setMagazineType(this._magazineType);
        magazineIssueInfo.setReadDirection(this.mReadDirection);
        magazineIssueInfo.setCoverUrl(this._coverurl);
        return magazineIssueInfo;
    }

    @Override
    public String getName() {
        // Returns the raw issue name, which may be null, where getIssueName gives an empty string.
        return this._issuename;
    }

    @Override
    public String getMagazineName() {
        String str = this._magazinename;
        return str == null ? "" : str;
    }

    @Override
    public boolean isIxvavelFormat() {
        return false;
    }

    @Override
    public String getIssueCode() {
        return this._code;
    }

    @Override
    public String getMagazineCode() {
        // The head code serves as the magazine code, returned raw where getHeadCode turns null
        // into an empty string.
        return this._headcode;
    }

    @Override
    public String getDisplayTitleReader() {
        // For kind 1 only the magazine name is shown; any other kind joins both names, e.g. Weekly
        // and No. 12 give Weekly | No. 12.
        if (getKind() == 1) {
            return this._magazinename;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this._magazinename);
        stringBuilder.append(" | ");
        stringBuilder.append(this._issuename);
        return stringBuilder.toString();
    }

    @Override
    public int getMagazineIssueType() {
        return this._magazineType;
    }

    @Override
    public boolean isSample() {
        return false;
    }

    @Override
    public boolean isEpubFormat() {
        boolean isEpub = false;
        // An empty format list means not EPUB, and isPDFFormat then treats the item as PDF.
        if (this._supportedmediaformats.isEmpty()) {
            return false;
        }
        if (this._supportedmediaformats.size() > 0) {
            // The first supported media format decides; 3 marks EPUB
            if (this._supportedmediaformats.get(0).byteValue() == (byte) 3) {
                isEpub = true;
            }
            return isEpub;
        }
        return false;
    }

    @Override
    public boolean isPDFFormat() {
        // True whenever isEpubFormat is false, because isIxvavelFormat returns false; formats [5]
        // or an empty list both count as PDF.
        return (isEpubFormat() || isIxvavelFormat()) ? false : true;
    }

    @Override
    public boolean isInvert() {
        // Only read direction 1 counts as inverted; 0 or 2 do not.
        return this.mReadDirection == 1;
    }

    @Override
    public JSONObject parseToJson() {
        // Goes through parseToOlderMagazineIssueInfo, so the JSON holds only the six fields copied
        // there.
        return parseToOlderMagazineIssueInfo().parseToJson();
    }

    @Override
    public Date getIssuePublishDate() {
        // The publish date and the added-to-library date are both parsed from the same IssueDate
        // string.
        return DateFormatter.parseDate(this._issuedate);
    }

    @Override
    public Date getIssueAddedToLibraryDate() {
        return DateFormatter.parseDate(this._issuedate);
    }

    public int getReadDirection() {
        return this.mReadDirection;
    }

    public void setmReadDirection(int mReadDirection) {
        this.mReadDirection = mReadDirection;
    }

    public boolean isMatureContent() {
        return this.isMatureContent;
    }

    /**
     * PDF is checked first, so PDF covers every non-EPUB item and NONE cannot be reached while
     * isIxvavelFormat is false.
     */
    @Override
    public ContentFormat getActiveFormat() {
        if (isPDFFormat()) {
            return ContentFormat.PDF;
        }
        if (isEpubFormat()) {
            return ContentFormat.Epub;
        }
        return isIxvavelFormat() ? ContentFormat.IXVAVEL : ContentFormat.NONE;
    }

    @Override
    public void setIsFromActionPoint(boolean isFromActionPoint) {
        this.isFromActionPoint = isFromActionPoint;
    }

    public void setIsViewFromDetailPage(boolean isViewFromDetailPage) {
        this.isViewFromDetailPage = isViewFromDetailPage;
    }

    @Override
    public boolean isFromActionPoint() {
        return this.isFromActionPoint;
    }

    @Override
    public boolean isViewFromDetailPage() {
        return this.isViewFromDetailPage;
    }

    @Override
    public ContentType getContentType() {
        // Maps magazine type 0 to magazine, 1 to book, 2 to newspaper and 3 to audio; any other
        // value, e.g. 7, also gives book.
        if (getMagazineIssueType() == 0) {
            return ContentType.MAGAZINE;
        }
        if (getMagazineIssueType() == 1) {
            return ContentType.BOOK;
        }
        if (getMagazineIssueType() == 2) {
            return ContentType.NEWSPAPER;
        }
        return getMagazineIssueType() == 3 ? ContentType.AUDIO : ContentType.BOOK;
    }

    public boolean isMarker() {
        return this.IsMarker;
    }

    public boolean isNewspaper() {
        return this.IsNewspaper;
    }
}
