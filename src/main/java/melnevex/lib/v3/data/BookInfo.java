/*
 * Holds a book's catalogue, pricing, ownership and preview details. Every setter is private and
 * only the constructors call them, so values are fixed once an instance is built, and the public
 * getters return them as stored. The short constructor fills just name, thumbnail URL and publish
 * date, leaving the other references null, the numbers zero and the flag false.
 */
package melnevex.lib.v3.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class BookInfo implements Parcelable {
	private String	_version;
	private String	_headerID;
	/**
	 * The book id is a number, while the header and product ids are text; all are stored
	 * unchanged.
	 */
	private int		_bookID;
	private String	_productID;
	private String	_thumbnailUrl;
	private String	_name;
	private String	_issueName;
	private String	_issn;
	/**
	 * Price is kept as the text given; nothing here parses it into a number.
	 */
	private String	_price;
	private String	_description;
	private String	_bookcode;
	private int		_pageAmount;
	private double	_size;
	private String	_xml;
	private boolean	_isMyBook;
	/**
	 * Publish date stays raw text, while purchase, modification and price-expiry times are Date
	 * objects.
	 */
	private String	_publishDate;
	private Date	_purchaseDate;
	private Date	_dateModified;
	private Date	_priceExpire;
	private String	_parentCode;
	private String	_firstPreviewPage;

	private PreviewPageInfo	_previewPage;

	/**
	 * Arguments follow the field order, except that the preview page object comes before the
	 * first-preview text; pageAmout fills _pageAmount.
	 */
	public BookInfo(String version, String headerID, int bookID, String productID, String thumbnailUrl, String name,
	        String issueName, String issn, String price, String description, String bookcode, int pageAmout, double size,
	        String xml, boolean isMyBook, String publishDate, Date purchaseDate, Date dateModified, Date priceExpire,
	        String parentCode, PreviewPageInfo pageInfo, String firstPreview) {
		setVersion(version);
		setHeaderID(headerID);
		setBookID(bookID);
		setProductID(productID);
		setThumbnailUrl(thumbnailUrl);
		setName(name);
		setIssueName(issueName);
		setIssn(issn);
		setPrice(price);
		setDescription(description);
		setBookCode(bookcode);
		setPageAmout(pageAmout);
		setSize(size);
		setXML(xml);

		setIsMyBook(isMyBook);
		setPublishDate(publishDate);
		setPurchaseDate(purchaseDate);
		setDateModified(dateModified);
		setpriceExpire(priceExpire);
		setParentCode(parentCode);

		setPreviewPage(pageInfo);
		setfirstPreviewPage(firstPreview);
	}

	/**
	 * Only three fields are set here, so on such an instance getBookID returns 0 and
	 * getPreviewPage returns null.
	 */
	public BookInfo(String name, String thumbnailUrl, String publishDate) {
		setName(name);
		setThumbnailUrl(thumbnailUrl);
		setPublishDate(publishDate);
	}

	public String getVersion() {
		return _version;
	}

	public String getHeaderID() {
		return _headerID;
	}

	public int getBookID() {
		return _bookID;
	}

	public String getProductID() {
		return _productID;
	}

	public String getThumbnailUrl() {
		return _thumbnailUrl;
	}

	public String getName() {
		return _name;
	}

	public String getIssueName() {
		return _issueName;
	}

	public String getIssn() {
		return _issn;
	}

	public String getPrice() {
		return _price;
	}

	public String getDescription() {
		return _description;
	}

	public String getBookCode() {
		return _bookcode;
	}

	/**
	 * Returns the page count passed as pageAmout to the full constructor, or 0 after the short
	 * one.
	 */
	public int getPageAmout() {
		return _pageAmount;
	}

	public double getSize() {
		return _size;
	}

	public String getXML() {
		return _xml;
	}

	public boolean isMyBook() {
		return _isMyBook;
	}

	public String getPublishDate() {
		return _publishDate;
	}

	/**
	 * Date getters return the stored instance itself, not a copy, so a caller that changes it
	 * changes this book's value.
	 */
	public Date getPurchaseDate() {
		return _purchaseDate;
	}

	public Date getDateModified() {
		return _dateModified;
	}

	public Date getPriceExpire() {
		return _priceExpire;
	}

	public String getparentCode() {
		return _parentCode;
	}

	public PreviewPageInfo getPreviewPage() {
		return _previewPage;
	}

	public String getFirstPreviewPage() {
		return _firstPreviewPage;
	}

	/**
	 * Each private setter assigns one field with no checks, so null, empty or negative values are
	 * kept as passed.
	 */
	private void setBookCode(String bookcode) {
		_bookcode = bookcode;
	}

	private void setBookID(int bookID) {
		_bookID = bookID;
	}

	private void setDateModified(Date dateModified) {
		_dateModified = dateModified;
	}

	private void setDescription(String description) {
		_description = description;
	}

	private void setHeaderID(String headerID) {
		_headerID = headerID;
	}

	private void setIsMyBook(boolean isMyBook) {
		_isMyBook = isMyBook;
	}

	private void setIssn(String issn) {
		_issn = issn;
	}

	private void setIssueName(String issueName) {
		_issueName = issueName;
	}

	private void setName(String name) {
		_name = name;
	}

	private void setPageAmout(int pageAmout) {
		_pageAmount = pageAmout;
	}

	private void setParentCode(String parentCode) {
		_parentCode = parentCode;

	}

	private void setPreviewPage(PreviewPageInfo previewPage) {
		_previewPage = previewPage;
	}

	private void setPrice(String price) {
		_price = price;
	}

	private void setpriceExpire(Date priceExpire) {
		_priceExpire = priceExpire;
	}

	private void setProductID(String productID) {
		_productID = productID;
	}

	private void setPublishDate(String publishDate) {
		_publishDate = publishDate;
	}

	private void setPurchaseDate(Date purchaseDate) {
		_purchaseDate = purchaseDate;
	}

	private void setSize(double size) {
		_size = size;
	}

	private void setThumbnailUrl(String thumbnailUrl) {
		_thumbnailUrl = thumbnailUrl;
	}

	private void setVersion(String version) {
		_version = version;
	}

	private void setXML(String xml) {
		_xml = xml;
	}

	private void setfirstPreviewPage(String firstPreview) {
		_firstPreviewPage = firstPreview;
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
