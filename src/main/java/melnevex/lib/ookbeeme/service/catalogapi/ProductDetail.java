/*
 * Full product record mapped from JSON, extending CatalogItem with pricing, publisher, category,
 * media and ISBN data. Many keys CatalogItem already maps, such as title, code, audioId, narrator,
 * rating and the format flags, are redeclared here under suffixed names. Overridden accessors such
 * as getText, setTitle, getNarrator and isMatureContent read these copies rather than the
 * inherited fields. PDF and EPUB support depend on the contentType set through setContentType, and
 * price text comes from either PriceInfo or the raw price field. toLibraryItem converts the record
 * into a LibraryItem for a given content type.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PriceInfo;
import melnevex.lib.data.type.ContentType;

public class ProductDetail extends CatalogItem
{
	@JsonProperty("digitalSizeByteCount")
	private int digitalSizeByteCount;
	@JsonProperty("digitalSizeDisplayText")
	private String digitalSizeDisplayText;
	/**
	 * Held as text here, while LibraryItem stores the same key as an int.
	 */
	@JsonProperty("digitalInteractiveSizeByteCount")
	private String digitalInteractiveSizeByteCount;
	@JsonProperty("digitalFormat")
	private String digitalFormat;
	@JsonProperty("permissionLevel")
	private int permissionLevel2;
	@JsonProperty("printListPrice")
	private int printListPrice;
	@JsonProperty("printListPriceCurrency")
	private String printListPriceCurrency;
	@JsonProperty("printListPriceCurrencyDisplayText")
	private String printListPriceCurrencyDisplayText;
	@JsonProperty("isFree")
	private boolean isFree;
	@JsonProperty("currency")
	private String currency;
	@JsonProperty("paysBuyProductId")
	private String paysBuyProductId;
	@JsonProperty("audioId")
	private int audioId2;
	@JsonProperty("category")
	private String category;
	@JsonProperty("subCategory")
	private String subCategory;
	@JsonProperty("publisher")
	private String publisher;
	@JsonProperty("coverUrl")
	private String coverUrl;
	@JsonProperty("sampleFileUrl")
	private String sampleFileUrl;
	@JsonProperty("format")
	private String format;
	@JsonProperty("language")
	private String language;
	@JsonProperty("audioSaleDate")
	private String audioSaleDate;
	@JsonProperty("saleDate")
	private String saleDate;
	@JsonProperty("publishDate")
	private String publishDate;
	/**
	 * Compared exactly against -1 by getPriceLabel, which treats that value as no price.
	 */
	@JsonProperty("price")
	private float price;
	@JsonProperty("description")
	private String description;
	@JsonProperty("chapter")
	private int chapter;
	@JsonProperty("duration")
	private long duration;
	@JsonProperty("linkShareFacebook")
	private String linkShareFacebook;
	@JsonProperty("narrator")
	private String narrator2;
	@JsonProperty("size")
	private int size;
	@JsonProperty("isbn")
	private String isbn;
	@JsonProperty("googlePlayProductId")
	private String googlePlayProductId;
	@JsonProperty("appStoreProductId")
	private String appStoreProductId;
	@JsonProperty("rating")
	private float rating2;
	@JsonProperty("publisherUrl")
	private String publisherUrl;
	/**
	 * May be null after JSON mapping; getAuthorUrls replaces null and pads empty lists.
	 */
	@JsonProperty("authorUrls")
	private List<String> authorUrls;
	@JsonProperty("narratorUrls")
	private List<String> narratorUrls;
	@JsonProperty("categoryUrl")
	private String categoryUrl;
	@JsonProperty("subCategoryUrl")
	private String subCategoryUrl;
	/**
	 * No initializer, so it stays null unless JSON or other code provides a list.
	 */
	@JsonProperty("authorIds")
	private List<Integer> authorIds;
	@JsonProperty("latestIssueCode")
	private String latestIssueCode;
	@JsonProperty("supportsEpub")
	private boolean supportsEpub2;
	@JsonProperty("supportsIxvavel")
	private boolean supportsIxvavel2;
	@JsonProperty("supportsPdf")
	private boolean supportsPdf2;
	@JsonProperty("latestIssueSupportsEpub")
	private boolean latestIssueSupportsEpub;
	@JsonProperty("latestIssueSupportsIxvavel")
	private boolean latestIssueSupportsIxvavel;
	@JsonProperty("latestIssueSupportsPdf")
	private boolean latestIssueSupportsPdf;
	@JsonProperty("isDisney")
	private boolean isDisney;
	/**
	 * Decides which flags isPdfSupported and isEpubSupported read: MAGAZINE selects the
	 * latestIssue flags, and null or any other value selects the product's own.
	 */
	private ContentType contentType;

	@JsonProperty("paperISBN")
	private String paperIsbn;
	@JsonProperty("digitalISBN")
	private String digitalIsbn;
	@JsonProperty("languages")
	private String languages;
	@JsonProperty("publisherName")
	private String publisherName;
	@JsonProperty("primaryCategoryName")
	private String primaryCategoryName;
	@JsonProperty("secondaryCategoryName")
	private String secondaryCategoryName;
	@JsonProperty("coverImageUrl")
	private String coverImageUrl;
	@JsonProperty("country")
	private String country;
	@JsonProperty("rank")
	private int rank;
	@JsonProperty("printListPriceDisplayText")
	private String printListPriceDisplayText;
	@JsonProperty("isMatureContent")
	private boolean isMatureContent2;
	@JsonProperty("author")
	private String author;
	@JsonProperty("code")
	private String code2;
	@JsonProperty("title")
	private String title2;

	@JsonProperty("paperPrintLength")
	private int paperPrintLength;
	@JsonProperty("releaseDate")
	private String releaseDate;
	@JsonProperty("availableDate")
	private String availableDate;
	@JsonProperty("digitalPageCount")
	private int digitalPageCount;

	/**
	 * Starts empty, but getTagline returns null if setTagline or JSON supplies null.
	 */
	@JsonProperty("tagline")
	private String tagline = "";

	@JsonProperty("overview")
	private String overview = "";
	/**
	 * Starts as a new PriceInfo, so the price helpers skip their null branch unless setPriceInfo
	 * is given null.
	 */
	private PriceInfo priceInfo = new PriceInfo();

	public String getLatestIssueCode()
	{
		return latestIssueCode;
	}

	public ProductDetail(String code, boolean supportsPdf, boolean supportsEpub, String author)
	{

	}

	public ProductDetail()
	{
	}

	@Override
	public boolean isDisney()
	{
		return isDisney;
	}

	public void setContentType(ContentType contentType)
	{
		this.contentType = contentType;
	}

	public ContentType getContentType()
	{
		return contentType;
	}

	@Override
	public boolean isPdfSupported()
	{
		// Example: contentType MAGAZINE with latestIssueSupportsPdf true and supportsPdf2 false
		// reports true; with contentType null the same record reports false.
		if (contentType == ContentType.MAGAZINE)
		{
			return latestIssueSupportsPdf;
		}
		else
		{
			return supportsPdf2;
		}
	}

	@Override
	public boolean isIxvavelSupported()
	{
		// Unlike PDF and EPUB, this ignores contentType and always reads supportsIxvavel2.
		return supportsIxvavel2;
	}

	@Override
	public boolean isEpubSupported()
	{
		if (contentType == ContentType.MAGAZINE)
		{
			return latestIssueSupportsEpub;
		}
		else
		{
			return supportsEpub2;
		}
	}

	@Override
	public boolean isMatureContent()
	{
		// Both this and setMatureContent use isMatureContent2, leaving CatalogItem's field
		// untouched.
		return isMatureContent2;
	}

	@Override
	public void setMatureContent(boolean matureContent)
	{
		this.isMatureContent2 = matureContent;
	}

	public String getPrintListPriceDisplayText()
	{
		return printListPriceDisplayText;
	}

	public void setPrintListPriceDisplayText(String printListPriceDisplayText)
	{
		this.printListPriceDisplayText = printListPriceDisplayText;
	}

	public int getRank()
	{
		return rank;
	}

	public String getCountry()
	{
		return country;
	}

	public void setTagline(String tagline)
	{
		this.tagline = tagline;
	}

	public String getTagline()
	{
		return tagline;
	}

	public void setOverview(String overview)
	{
		this.overview = overview;
	}

	public String getOverview()
	{
		// A null overview, from JSON or setOverview, reads as an empty string.
		if (overview == null)
			return "";
		return overview;
	}

	public String getPaperIsbn()
	{
		return paperIsbn;
	}

	public String getDigitalIsbn()
	{
		return digitalIsbn;
	}

	public String getLanguages()
	{
		return languages;
	}

	public String getLanguage()
	{
		return language;
	}

	public String getPublisherName()
	{
		// Returns the placeholder " - " when no publisher name is set.
		if (publisherName == null)
			return " - ";
		return publisherName;
	}

	public String getPrimaryCategoryName()
	{
		return primaryCategoryName;
	}

	public String getSecondaryCategoryName()
	{
		return secondaryCategoryName;
	}

	/**
	 * Separate from coverUrl; toLibraryItem uses coverUrl for the cover.
	 */
	public String getCoverImageUrl()
	{
		return coverImageUrl;
	}

	public String getAuthor()
	{
		return author;
	}

	/**
	 * Reads title2, the field setTitle writes here; CatalogItem's own title field is not
	 * consulted.
	 */
	@Override
	public String getText()
	{
		return title2;
	}

	public int getPaperPrintLength()
	{
		return paperPrintLength;
	}

	public String getReleaseDate()
	{
		return releaseDate;
	}

	public String getAvailableDate()
	{
		return availableDate;
	}

	public int getDigitalPageCount()
	{
		return digitalPageCount;
	}

	public int getDigitalSizeByteCount()
	{
		return digitalSizeByteCount;
	}

	public String getDigitalFormat()
	{
		return digitalFormat;
	}

	/**
	 * Reads permissionLevel2; getPermissionLevelId, inherited and used by toLibraryItem, reads
	 * CatalogItem's field instead.
	 */
	public int getPermissionLevel()
	{
		return permissionLevel2;
	}

	public int getPrintListPrice()
	{
		return printListPrice;
	}

	public String getPrintListPriceCurrency()
	{
		return printListPriceCurrency;
	}

	public String getPrintListPriceCurrencyDisplayText()
	{
		return printListPriceCurrencyDisplayText;
	}

	public boolean isFree()
	{
		return isFree;
	}

	public String getDigitalSizeDisplayText()
	{
		return digitalSizeDisplayText;
	}

	/**
	 * An empty list gets one "" added, so index 0 is always readable. This changes the stored list
	 * and needs it to be mutable; a null list becomes a new one.
	 */
	public List<String> getAuthorUrls()
	{
		if (authorUrls == null) authorUrls = new ArrayList<String>();
		if (authorUrls.size() <= 0)
		{
			authorUrls.add("");
		}
		return authorUrls;
	}

	public List<String> getNarratorUrls()
	{
		// Follows the getAuthorUrls rule, replacing null with a new list and padding an empty one
		// with a single "" at index 0.
		if (narratorUrls == null) narratorUrls = new ArrayList<String>();
		if (narratorUrls.size() <= 0)
		{
			narratorUrls.add("");
		}
		return narratorUrls;
	}

	public List<Integer> getAuthorIds()
	{
		// Pads an empty list with a single 0 so index 0 is readable; this needs authorIds to be
		// non-null and mutable, since no new list is made here.
		if (authorIds.size() <= 0)
		{
			authorIds.add(0);
		}
		return authorIds;
	}

	public String getSubCategoryUrl()
	{
		return subCategoryUrl;
	}

	public String getSubCategory()
	{
		return subCategory;
	}

	public void setSubCategoryUrl(String subCategoryUrl)
	{
		this.subCategoryUrl = subCategoryUrl;
	}

	public String getCategoryUrl()
	{
		return categoryUrl;
	}

	public void setCategoryUrl(String categoryUrl)
	{
		this.categoryUrl = categoryUrl;
	}

	public String getPublisherUrl()
	{
		return publisherUrl;
	}

	public void setPublisherUrl(String publisherUrl)
	{
		this.publisherUrl = publisherUrl;
	}

	public int getChapter()
	{
		return chapter;
	}

	public long getDuration()
	{
		return duration;
	}

	public String getLinkShareFacebook()
	{
		return linkShareFacebook;
	}

	@Override
	public String getNarrator()
	{
		// Reads narrator2; setNarrator below writes the same field, not CatalogItem's narrator.
		return narrator2;
	}

	public int getSize()
	{
		return size;
	}

	/**
	 * Reads audioId2, while the inherited getAudioIdValue, getCode and getLabel use CatalogItem's
	 * audioId.
	 */
	public int getAudioId()
	{
		return audioId2;
	}

	public void setAudioId(int audioId)
	{
		this.audioId2 = audioId;
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public String getPublisher()
	{
		return publisher;
	}

	public void setPublisher(String publisher)
	{
		this.publisher = publisher;
	}

	public String getCoverUrl()
	{
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl)
	{
		this.coverUrl = coverUrl;
	}

	public String getSampleFileUrl()
	{
		return sampleFileUrl;
	}

	public void setSampleFileUrl(String sampleFileUrl)
	{
		this.sampleFileUrl = sampleFileUrl;
	}

	public String getFormat()
	{
		return format;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public void setFree(boolean isFree)
	{
		this.isFree = isFree;
	}

	public String getAudioSaleDate()
	{
		return audioSaleDate;
	}

	public void setAudioSaleDate(String audioSaleDate)
	{
		this.audioSaleDate = audioSaleDate;
	}

	public String getPublishDate()
	{
		return publishDate;
	}

	public void setPublishDate(String publishDate)
	{
		this.publishDate = publishDate;
	}

	/**
	 * Raw price field used by getPriceLabel; getFormattedPrice and getPriceText3 use PriceInfo
	 * instead.
	 */
	public float getPrice4()
	{
		return price;
	}

	/**
	 * Checks run in order: free gives "Free", a null PriceInfo or a zero price gives "", otherwise
	 * the price is printed with two decimals, then a space and the currency, e.g. 12.5 becomes
	 * "12.50 " plus the currency. String.format uses the default locale, so the decimal mark may
	 * be a comma.
	 */
	public String getFormattedPrice()
	{
		if (isFree())
			return "Free";
		if (getPriceInfo() == null)
			return "";
		if (getPriceInfo().getPrice() == 0)
			return "";
		else
			return String.format("%.02f", getPriceInfo().getPrice()) + " " + getCurrency();
	}

	/**
	 * Same free, null and zero checks as getFormattedPrice, but the final text comes from
	 * PriceInfo.getPriceText instead of being built here.
	 */
	public String getPriceText3()
	{
		if (isFree())
			return "Free";
		if (getPriceInfo() == null)
			return "";
		if (getPriceInfo().getPrice() == 0)
			return "";
		else
			return getPriceInfo().getPriceText();
	}

	public PriceInfo getPriceInfo()
	{
		return priceInfo;
	}

	public void setPriceInfo(PriceInfo priceInfo)
	{
		this.priceInfo = priceInfo;
	}

	public String getPriceLabel()
	{
		// Exactly -1 marks a missing price and shows "N/A"; any other value uses float string
		// conversion, so 10 prints as "10.0" and 9.99 as "9.99", followed by a space and the
		// currency.
		if (getPrice4() == (float) -1)
		{
			return "N/A";
		}

		return getPrice4() + " " + getCurrency();
	}

	public void setPrice(float price)
	{
		this.price = price;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setChapter(int chapter)
	{
		this.chapter = chapter;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public void setLinkShareFacebook(String linkShareFacebook)
	{
		this.linkShareFacebook = linkShareFacebook;
	}

	@Override
	public void setNarrator(String narrator)
	{
		this.narrator2 = narrator;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	@Override
	public void setTitle(String title)
	{
		this.title2 = title;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public String getIsbn()
	{
		return isbn;
	}

	public void setIsbn(String isbn)
	{
		this.isbn = isbn;
	}

	public String getGooglePlayProductId()
	{
		// A null id reads as an empty string.
		if (googlePlayProductId == null)
			return "";
		return googlePlayProductId;
	}

	public void setGooglePlayProductId(String googlePlayProductId)
	{
		this.googlePlayProductId = googlePlayProductId;
	}

	public String getAppStoreProductId()
	{
		return appStoreProductId;
	}

	public void setAppStoreProductId(String appStoreProductId)
	{
		this.appStoreProductId = appStoreProductId;
	}

	/**
	 * Reads rating2; the inherited getRatingValue reads CatalogItem's rating.
	 */
	public float getStarRating()
	{
		return rating2;
	}

	public void setStarRating(float rating)
	{
		this.rating2 = rating;
	}

	public String getCurrency()
	{
		return currency;
	}

	public String getPaysBuyProductId()
	{
		return paysBuyProductId;
	}

	public String getSaleDate()
	{
		return saleDate;
	}

	public void setSaleDate(String saleDate)
	{
		this.saleDate = saleDate;
	}

	/**
	 * Builds a LibraryItem for the given content type; the parameter only picks the issue name and
	 * the audio branch, while the format flags follow this object's contentType field through the
	 * overridden support methods.
	 */
	public LibraryItem toLibraryItem(ContentType contentType)
	{
		LibraryItem item = new LibraryItem();
		String issueName;
		// MAGAZINE and NEWSPAPER use the inherited subtitle as issue name; every other type, null
		// included, uses author.
		if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER)
		{
			issueName = getSubtitle();
		}
		else
		{
			issueName = this.author;
		}
		// getCode is CatalogItem's, so it reads the inherited code, or the inherited audioId as
		// text, not code2.
		item.setCode(getCode());
		item.setCoverImageUrl(this.coverUrl);
		item.setTitle(getText());
		// Copying issueName into magazineCode makes LibraryItem.getKind return KIND_ZERO whenever
		// that name is non-empty, and KIND_ONE when it is null or empty.
		item.setMagazineCode(issueName);
		// Title and magazine name both take title2 through getText.
		item.setMagazineName(getText());
		item.setIssueName(issueName);
		item.setPermissionLevel(this.getPermissionLevelId());
		item.setEpubSupported(isEpubSupported());
		item.setIxvavelSupported(isIxvavelSupported());
		item.setPdfSupported(isPdfSupported());
		item.setDisney(isDisney());
		// Runs after setCode so that audio items replace the code with audioId2 as text, e.g. 57
		// becomes "57" and an unset 0 becomes "0"; their date comes from saleDate, while other
		// types use availableDate.
		if (contentType == ContentType.AUDIO)
		{
			item.setCode("" + this.audioId2);
			item.setAudioId(this.audioId2);
			item.setAvailableDate(this.getSaleDate());
		}
		else
		{
			item.setAvailableDate(this.getAvailableDate());
		}
		return item;
	}
}
