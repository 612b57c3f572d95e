/*
 * Catalog implementation of IssueItem, filled from JSON or built by ProductDetail.toLibraryItem,
 * that holds issue metadata and format flags but no download state. Its progress, size,
 * download-flag and listener methods are inert, while getActiveFormat, getKind and the date
 * getters derive their answers from stored fields. getName, getAuthor and getDisplayTitleReader
 * all return issueName. Title, name, code and cover strings start empty; format, size-text and
 * date strings start null until set.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import org.json.JSONObject;

import melnevex.lib.DateFormatter;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.ui.listener.RetryListener;
import melnevex.lib.download.ContentFormat;

public class LibraryItem implements IssueItem
{

	/**
	 * Unlike CatalogItem's field, this has no -1 default: a missing key leaves 0.
	 */
	@JsonProperty("permissionLevel")
	private int permissionLevel;
	@JsonProperty("digitalFormat")
	private String digitalFormat;
	@JsonProperty("digitalInteractiveSizeByteCount")
	private int digitalInteractiveSizeByteCount;
	@JsonProperty("digitalInteractiveSizeDisplayText")
	private String digitalInteractiveSizeDisplayText;
	@JsonProperty("digitalPageCount")
	private int digitalPageCount;
	@JsonProperty("digitalSizeByteCount")
	private int digitalSizeByteCount;
	@JsonProperty("digitalSizeDisplayText")
	private String digitalSizeDisplayText;
	@JsonProperty("paperPrintLength")
	private int paperPrintLength;
	@JsonProperty("releaseDate")
	private String releaseDate;
	/**
	 * Source text for getIssuePublishDate and getIssueAddedToLibraryDate.
	 */
	@JsonProperty("availableDate")
	private String availableDate;
	@JsonProperty("audioId")
	private int audioId;
	@JsonProperty("isDisney")
	private boolean isDisney;
	@JsonProperty("supportsEpub")
	private boolean supportsEpub;
	@JsonProperty("supportsIxvavel")
	private boolean supportsIxvavel;
	@JsonProperty("supportsPdf")
	private boolean supportsPdf;
	/**
	 * getTitle returns this; toLibraryItem fills it and magazineName with the product title.
	 */
	@JsonProperty("title")
	private String title = "";
	@JsonProperty("issueName")
	private String issueName = "";
	@JsonProperty("magazineName")
	private String magazineName = "";
	/**
	 * Drives getKind; toLibraryItem copies issueName here, so both hold the same text for
	 * converted products.
	 */
	@JsonProperty("magazineCode")
	private String magazineCode = "";
	@JsonProperty("coverImageUrl")
	private String coverImageUrl = "";
	@JsonProperty("code")
	private String code = "";

	public String getAvailableDate()
	{
		return availableDate;
	}

	public String getReleaseDate()
	{
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate)
	{
		this.releaseDate = releaseDate;
	}

	public void setDisney(boolean isDisney)
	{
		this.isDisney = isDisney;
	}

	public void setPermissionLevel(int permissionLevel)
	{
		this.permissionLevel = permissionLevel;
	}

	public int getPaperPrintLength()
	{
		return paperPrintLength;
	}

	public void setAvailableDate(String availableDate)
	{
		this.availableDate = availableDate;
	}

	public void setEpubSupported(boolean supportsEpub)
	{
		this.supportsEpub = supportsEpub;
	}

	public void setAudioId(int audioId)
	{
		this.audioId = audioId;
	}

	public void setDigitalSizeDisplayText(String digitalSizeDisplayText)
	{
		this.digitalSizeDisplayText = digitalSizeDisplayText;
	}

	public void setIxvavelSupported(boolean supportsIxvavel)
	{
		this.supportsIxvavel = supportsIxvavel;
	}

	public boolean isPdfSupported()
	{
		return supportsPdf;
	}

	public void setIssueName(String issueName)
	{
		this.issueName = issueName;
	}

	public void setPdfSupported(boolean supportsPdf)
	{
		this.supportsPdf = supportsPdf;
	}

	public boolean isIxvavelSupported()
	{
		return supportsIxvavel;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public boolean isEpubSupported()
	{
		return supportsEpub;
	}

	public void setMagazineName(String magazineName)
	{
		this.magazineName = magazineName;
	}

	/**
	 * Same field as getAvailableDate; the date getters parse this text.
	 */
	public String getAvailableDateText()
	{
		return availableDate;
	}

	public void setMagazineCode(String magazineCode)
	{
		this.magazineCode = magazineCode;
	}

	public String getDigitalFormat()
	{
		return digitalFormat;
	}

	public void setCoverImageUrl(String coverImageUrl)
	{
		this.coverImageUrl = coverImageUrl;
	}

	public int getDigitalInteractiveSizeByteCount()
	{
		return digitalInteractiveSizeByteCount;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getDigitalInteractiveSizeDisplayText()
	{
		return digitalInteractiveSizeDisplayText;
	}

	public int getDigitalSizeByteCount()
	{
		return digitalSizeByteCount;
	}

	public String getDigitalSizeDisplayText()
	{
		return digitalSizeDisplayText;
	}

	public int getDigitalPageCount()
	{
		return digitalPageCount;
	}

	public String getIssueName()
	{
		return issueName;
	}

	public String getCoverImageUrl()
	{
		return coverImageUrl;
	}

	public String getCode()
	{
		return code;
	}

	public int getPermissionLevel()
	{
		return permissionLevel;
	}

	/**
	 * Unlike CatalogItem.getCode, an unset audioId still yields text: 0 gives "0".
	 */
	public String getAudioIdText()
	{
		return "" + audioId;
	}

	/**
	 * Fixed at 0, as are the other percent and size getters, since this class keeps no progress
	 * state.
	 */
	@Override
	public int getCurrentContentPercent()
	{
		return 0;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public int getCurrentCoverPercent()
	{
		return 0;
	}

	@Override
	public boolean isDisney()
	{
		return isDisney;
	}

	/**
	 * Always false, so every instance reports itself as not downloaded.
	 */
	@Override
	public boolean isDownloadedContent()
	{
		return false;
	}

	/**
	 * The first supported format wins, in the order PDF, then EPUB, then Ixvavel; if none is
	 * supported the result is NONE.
	 */
	@Override
	public ContentFormat getActiveFormat()
	{

		// isPDFFormat, isEpubFormat and isIxvavelFormat return the raw support flags, so this
		// order alone decides between several supported formats.
		if (isPDFFormat())
		{
			return ContentFormat.PDF;
		}

		if (isEpubFormat() )
		{
			return ContentFormat.Epub;
		}

		if (isIxvavelFormat())
		{
			return ContentFormat.IXVAVEL;
		}
		return ContentFormat.NONE;
	}

	@Override
	public String getName()
	{
		return issueName;
	}

	/**
	 * Fixed at 0 for every catalog item, whatever its content.
	 */
	@Override
	public int getMagazineIssueType()
	{
		return 0;
	}

	@Override
	public String getMagazineName()
	{
		return magazineName;
	}

	/**
	 * Returns code, which for converted audio products is the audioId as text.
	 */
	@Override
	public String getIssueCode()
	{
		return code;
	}

	@Override
	public String getMagazineCode()
	{
		return magazineCode;
	}

	/**
	 * This setter and the other size, download-flag and listener methods below ignore their
	 * arguments, so values pushed in are lost and the related getters keep returning 0 or false.
	 */
	@Override
	public void setCurrentContentSize(int contentSize)
	{

	}

	@Override
	public void setCurrentCoverSize(int coverSize)
	{

	}

	@Override
	public int getCurrentCoverSize()
	{
		return 0;
	}

	@Override
	public void setMaxContentSize(int maxContentSize)
	{

	}

	@Override
	public void setMaxCoverSize(int maxCoverSize)
	{

	}

	@Override
	public int getMaxCoverSize()
	{
		return 0;
	}

	@Override
	public void setIsDownloadedContent(boolean isDownload)
	{

	}

	@Override
	public void setIsDownloadedCover(boolean isDownloadedCover)
	{

	}

	@Override
	public boolean isDownloadedCover()
	{
		return false;
	}

	/**
	 * Goes through getName, so it shows issueName, not title.
	 */
	@Override
	public String getDisplayTitleReader()
	{
		return getName();
	}

	/**
	 * Same value as getCoverImageUrl.
	 */
	@Override
	public String getCoverUrl()
	{
		return this.coverImageUrl;
	}


	@Override
	public void setProgressDownloadCoverListener(RetryListener listener)
	{

	}

	@Override
	public void clearProgressDownloadListener()
	{

	}

	@Override
	public void removeProgressDownloadCoverListener(RetryListener listener)
	{

	}

	/**
	 * Example: magazineCode "M1" gives KIND_ZERO (0); null or "" gives KIND_ONE (1). A fresh
	 * instance has magazineCode "" and so is KIND_ONE until a code is set.
	 */
	@Override
	public int getKind()
	{
		if (this.magazineCode != null && !this.magazineCode.isEmpty())
			return CatalogItem.KIND_ZERO;

		return CatalogItem.KIND_ONE;
	}

	@Override
	public boolean isSample()
	{
		return false;
	}

	@Override
	public boolean isInvert()
	{
		return false;
	}

	@Override
	public boolean isEpubFormat()
	{
		return supportsEpub;
	}

	@Override
	public boolean isPDFFormat()
	{
		return supportsPdf;
	}

	@Override
	public boolean isIxvavelFormat()
	{
		return supportsIxvavel;
	}

	/**
	 * Both this and getIssueAddedToLibraryDate parse the same availableDate text through
	 * DateFormatter.parseDate, so there is no separate added-to-library date.
	 */
	@Override
	public Date getIssuePublishDate()
	{
		return DateFormatter.parseDate(this.getAvailableDateText());
	}

	@Override
	public Date getIssueAddedToLibraryDate()
	{
		return DateFormatter.parseDate(this.getAvailableDateText());
	}

	/**
	 * toLibraryItem stores the product's author in issueName for types other than MAGAZINE and
	 * NEWSPAPER, so for those types this yields the author.
	 */
	@Override
	public String getAuthor()
	{
		return this.issueName;
	}

	@Override
	public JSONObject parseToJson()
	{
		return null;
	}

}
