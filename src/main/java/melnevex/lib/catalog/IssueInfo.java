/*
 * Serializable record of one issue as returned by the catalog service, used in BookInfosResult and
 * MagazineIssueInfosResult lists and as MagazineInfo2's latest issue. Jackson fills each annotated
 * private field from the capitalised JSON key in its annotation, and callers read them back
 * through getters. Keys missing from a response leave primitives at 0 or false and strings null,
 * while the two lists start empty. localPosition is the only field with a setter.
 */
package melnevex.lib.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.v3.data.PriceInfo;

public class IssueInfo implements Serializable {
	
	/**
	 * Java serialization compares this value when reading an instance back; changing it makes
	 * earlier serialized instances fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -5774850115892091064L;

	@JsonProperty(value="PageCount")
	private int pageCount;
	
	@JsonProperty(value="ParentCode")
	private String parentCode;
	
	@JsonProperty(value="Platform")
	private int platform;
	
	@JsonProperty(value="RemainingIssues")
	private int remainingIssues;
	
	/**
	 * Kept as the raw response string, as are ReturnDate, IssueDate and MelnevexSaleDate; nothing
	 * in this class parses them.
	 */
	@JsonProperty(value="PricesExpire")
	private String pricesExpire;
	
	@JsonProperty("PrimaryCategoryLink")
	private String primaryCategoryLink;
	
	@JsonProperty("PrimaryCategoryName")
	private String primaryCategoryName;
	
	@JsonProperty("PrintLength")
	private String printLength;
	
	/**
	 * The amount and its currency arrive as separate keys, so pair getPrintListPrice with
	 * getPrintListPriceCurrency when showing it.
	 */
	@JsonProperty("PrintListPrice")
	private int printListPrice;
	
	@JsonProperty("PrintListPriceCurrency")
	private String printListPriceCurrency;
	
	@JsonProperty("Publisher")
	private String publisher;
	
	@JsonProperty("PublisherLink")
	private String publisherLink;
	
	@JsonProperty("Revision")
	private int revision;
	
	@JsonProperty("SecondaryCategoryLink")
	private String secondaryCategoryLink;
	
	@JsonProperty("SecondaryCategoryName")
	private String secondaryCategoryName;
	
	@JsonProperty("Summary")
	private String summary;
	
	/**
	 * The three SupportInteractive values are ints, not booleans, and their getters return them
	 * unchanged.
	 */
	@JsonProperty("SupportInteractiveAudio")
	private int supportInteractiveAudio;
	
	@JsonProperty("SupportInteractiveImage")
	private int supportInteractiveImage;
	
	@JsonProperty("SupportInteractiveVideo")
	private int supportInteractiveVideo;
	
	/**
	 * The JSON key is SubscriptionRequire, without a final d, while the field and getter say
	 * Required; binding goes by the key, not the field name.
	 */
	@JsonProperty("SubscriptionRequire")
	private boolean subscriptionRequired;
	
	@JsonProperty("ReturnDate")
	private String returnDate;
	
	@JsonProperty("Type")
	private String type;
	
	@JsonProperty("Volume")
	private String volume;
	
	/**
	 * Has no JsonProperty annotation and matches no key named in this class; it is set through
	 * setLocalPosition, the only setter in the class, and defaults to 0.
	 */
	private int localPosition;
	
	/**
	 * Read from the response like the other keys, so it reports what the service sent rather than
	 * anything this class tracks.
	 */
	@JsonProperty(value="IsFetchedFromCache")
	private boolean fetchedFromCache;
	
	@JsonProperty(value="Code")
	private String code;
	
	@JsonProperty("Author")
	private String author;
	
	@JsonProperty("AuthorLink")
	private String authorLink;
	
	@JsonProperty("BestSellerPrimaryCateRank")
	private int bestSellerPrimaryCateRank;
	
	@JsonProperty("BestSellerRank")
	private int bestSellerRank;
	
	@JsonProperty("BestSellerSecondaryCateRank")
	private int bestSellerSecondaryCateRank;
	
	@JsonProperty("BookStatus")
	private int bookStatus;
	
	@JsonProperty("Category")
	private String category;
	
	@JsonProperty("Country")
	private String country;
	
	@JsonProperty("CoverUrl")
	private String coverUrl;
	
	/**
	 * The only double field; InteractiveSize, by contrast, is an int that its getter widens to
	 * double.
	 */
	@JsonProperty("FileSize")
	private double fileSize;
	
	@JsonProperty("HasSingleCoverPage")
	private boolean hasSingleCoverPage;
	
	@JsonProperty("Hash")
	private String hash;
	
	@JsonProperty("HeadCode")
	private String headCode;
	
	@JsonProperty("ISBN")
	private String isbn;

	@JsonProperty("InteractiveSize")
	private int interactiveSize;
	
	@JsonProperty("IsGetSample")
	private boolean isGetSample;
	
	@JsonProperty("IsPurchased")
	private boolean isPurchased;
	
	@JsonProperty("IssueDate")
	private String issueDate;
	
	@JsonProperty("IssueName")
	private String issueName;
	
	@JsonProperty("Language")
	private String language;
	
	@JsonProperty("MagazineName")
	private String magazineName;
	
	@JsonProperty("Number")
	private String number;
	
	@JsonProperty("MelnevexSaleDate")
	private String melnevexSaleDate;
	
	/**
	 * Initialised empty so getPrices is not null when the response has no Prices key; the getter
	 * returns this same list, so a caller's edits change this record. When an instance is
	 * Java-serialized, each PriceInfo in it must be serializable too.
	 */
	@JsonProperty("Prices")
	private List<PriceInfo> prices = new ArrayList<PriceInfo>();
	
	/**
	 * Also stays empty when the key is absent, and is returned live by getSupportedMediaFormats.
	 */
	@JsonProperty("SupportedMediaFormats")
	private List<Integer> supportedMediaFormats = new ArrayList<Integer>();

	public boolean isSubscriptionRequired() {
		return subscriptionRequired;
	}

	public String getReturnDate() {
		return returnDate;
	}

	public int getLocalPosition() {
		return localPosition;
	}

	/**
	 * Only the caller sets this; a fresh or deserialized instance holds 0 until it is called.
	 */
	public void setLocalPosition(int localPosition) {
		this.localPosition = localPosition;
	}

	public boolean isFetchedFromCache() {
		return fetchedFromCache;
	}

	public String getCode() {
		return code;
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthorLink() {
		return authorLink;
	}

	public int getRemainingIssues() {
		return remainingIssues;
	}

	public int getBestSellerPrimaryCateRank() {
		return bestSellerPrimaryCateRank;
	}

	public int getBestSellerRank() {
		return bestSellerRank;
	}

	public int getBestSellerSecondaryCateRank() {
		return bestSellerSecondaryCateRank;
	}

	public int getBookStatus() {
		return bookStatus;
	}

	public String getCategory() {
		return category;
	}

	public String getCountry() {
		return country;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public double getFileSize() {
		return fileSize;
	}

	/**
	 * Named without get or is; returns the HasSingleCoverPage flag, false if the key was absent.
	 */
	public boolean hasSingleCoverPage() {
		return hasSingleCoverPage;
	}

	public String getHash() {
		return hash;
	}

	public String getHeadCode() {
		return headCode;
	}

	public String getIsbn() {
		return isbn;
	}

	/**
	 * Returns the int field widened to double, so an InteractiveSize of 512 comes back as 512.0.
	 */
	public double getInteractiveSize() {
		return interactiveSize;
	}

	public boolean isGetSample() {
		return isGetSample;
	}

	public boolean isPurchased() {
		return isPurchased;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public String getIssueName() {
		return issueName;
	}

	public String getLanguage() {
		return language;
	}

	public String getMagazineName() {
		return magazineName;
	}

	public String getNumber() {
		return number;
	}

	public String getMelnevexSaleDate() {
		return melnevexSaleDate;
	}

	public int getPageCount() {
		return pageCount;
	}

	public String getParentCode() {
		return parentCode;
	}

	public int getPlatform() {
		return platform;
	}

	public String getPricesExpire() {
		return pricesExpire;
	}

	public String getPrimaryCategoryLink() {
		return primaryCategoryLink;
	}

	public String getPrimaryCategoryName() {
		return primaryCategoryName;
	}

	public String getPrintLength() {
		return printLength;
	}

	public int getPrintListPrice() {
		return printListPrice;
	}

	public String getPrintListPriceCurrency() {
		return printListPriceCurrency;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getPublisherLink() {
		return publisherLink;
	}

	public int getRevision() {
		return revision;
	}

	public String getSecondaryCategoryLink() {
		return secondaryCategoryLink;
	}

	public String getSecondaryCategoryName() {
		return secondaryCategoryName;
	}

	public String getSummary() {
		return summary;
	}

	public int getSupportInteractiveAudio() {
		return supportInteractiveAudio;
	}

	public int getSupportInteractiveImage() {
		return supportInteractiveImage;
	}

	public int getSupportInteractiveVideo() {
		return supportInteractiveVideo;
	}

	public String getType() {
		return type;
	}

	public String getVolume() {
		return volume;
	}

	public List<PriceInfo> getPrices() {
		return prices;
	}

	public List<Integer> getSupportedMediaFormats() {
		return supportedMediaFormats;
	}

}
