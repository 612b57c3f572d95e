/*
 * Catalog entry model whose fields map to JSON keys through Jackson annotations and which is read
 * through the Labeled interface, where getLabel yields the item code and getText the title. When
 * no code was set but audioId is non-zero, the first call to getLabel or getCode stores the
 * audioId as text in code, so reading changes state. Format flags, sample info, availability
 * strings and a selection flag are plain fields. ProductDetail extends this class and overrides
 * several accessors to read its own copies of these fields.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import melnevex.lib.ui.c.items.Labeled;

public class CatalogItem implements Serializable, Labeled
{

	/**
	 * Kind codes; LibraryItem.getKind returns KIND_ZERO or KIND_ONE from this set.
	 */
	public static final int KIND_FIVE = 5;

	public static final int KIND_THREE = 3;

	public static final int KIND_TWO = 2;

	public static final int KIND_ONE = 1;

	public static final int KIND_ZERO = 0;

	public static final int KIND_NONE = -1;

	/**
	 * Changing this value makes Java serialization reject instances serialized under the old
	 * value.
	 */
	private static final long serialVersionUID = 8309681475400531379L;

	private int orderIndex;

	/**
	 * Returned by getLabel2, not by getLabel, which returns the item code.
	 */
	private String label;

	private String note;

	private String narrator;

	private boolean disney;

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}

	public String getNarrator()
	{
		return narrator;
	}

	public void setNarrator(String narrator)
	{
		this.narrator = narrator;
	}

	public void setAudioSampleUrl(String audioSampleUrl)
	{
		this.audioSampleUrl = audioSampleUrl;
	}

	public int getOrderIndex()
	{
		return orderIndex;
	}

	public void setOrderIndex(int orderIndex)
	{
		this.orderIndex = orderIndex;
	}

	public String getLabel2()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	private String availableFrom;

	private String availableUntil;

	private String promoText;

	/**
	 * Starts at -1, so an item whose JSON lacks this key reports -1 from getPermissionLevelId
	 * rather than 0.
	 */
	@JsonProperty("permissionLevel")
	private int permissionLevel = -1;

	public String getAvailableFrom()
	{
		return availableFrom;
	}

	public void setAvailableFrom(String availableFrom)
	{
		this.availableFrom = availableFrom;
	}

	public String getAvailableUntil()
	{
		return availableUntil;
	}

	public void setAvailableUntil(String availableUntil)
	{
		this.availableUntil = availableUntil;
	}

	public String getPromoText()
	{
		return promoText;
	}

	public void setPromoText(String promoText)
	{
		this.promoText = promoText;
	}

	public int getAudioIdValue()
	{
		return audioId;
	}

	public void setAudioIdValue(int audioId)
	{
		this.audioId = audioId;
	}

	public String getAudioSampleUrl()
	{
		return audioSampleUrl;
	}

	/**
	 * Returned by getText; ProductDetail keeps its title in a separate field.
	 */
	@JsonProperty("title")
	private String title;

	@JsonProperty("subtitle")
	private String subtitle;

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	@JsonProperty("imageUrl")
	private String imageUrl;

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	@JsonProperty("linkUrl")
	private String linkUrl;

	@JsonProperty("rating")
	private double rating;

	@JsonProperty("code")
	private String code;

	public void setRating(double rating)
	{
		this.rating = rating;
	}

	public void setLinkUrl(String linkUrl)
	{
		this.linkUrl = linkUrl;
	}

	@JsonProperty("isMatureContent")
	private boolean isMatureContent;

	public boolean isMatureContent()
	{
		return isMatureContent;
	}

	public void setMatureContent(boolean isMatureContent)
	{
		this.isMatureContent = isMatureContent;
	}

	/**
	 * Also the source of the code text that getLabel and getCode fill in when code is null.
	 */
	@JsonProperty("audioId")
	private int audioId;

	@JsonProperty("audioSampleUrl")
	private String audioSampleUrl;

	public void setPermissionLevel(int permissionLevel)
	{
		this.permissionLevel = permissionLevel;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Example: with code null and audioId 42, this stores and returns "42"; later changes to
	 * audioId no longer affect the result because code is now set. With audioId 0 and no code the
	 * result is null.
	 */
	@Override
	public String getLabel()
	{
		if (code == null && audioId != 0)
		{
			code = "" + audioId;
		}
		return code;
	}

	@Override
	public String getText()
	{
		return title;
	}

	@JsonProperty("supportsPdf")
	private boolean supportsPdf;

	@JsonProperty("supportsEpub")
	private boolean supportsEpub;

	@JsonProperty("supportsIxvavel")
	private boolean supportsIxvavel;

	@JsonProperty("hasPdfSample")
	private boolean hasPdfSample;

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	/**
	 * Writes the same field as setSubtitle.
	 */
	public void setSubtitleAlt(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	@JsonProperty("pdfSample")
	private PageInfo2 pdfSample;

	private boolean selected;

	public String getSubtitle()
	{
		return subtitle;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	/**
	 * A null link reads as an empty string, so callers need no null check.
	 */
	public String getLinkUrl()
	{
		if (linkUrl == null)
		{
			return "";
		}
		return linkUrl;
	}

	public double getRatingValue()
	{
		return rating;
	}

	/**
	 * Same lazy fill as getLabel; either method may be the one that stores the audioId text.
	 */
	public String getCode()
	{
		if (code == null && audioId != 0)
		{
			code = "" + audioId;
		}
		return code;
	}

	public int getPermissionLevelId()
	{
		return permissionLevel;
	}

	public boolean hasPdfSample()
	{
		return hasPdfSample;
	}

	public PageInfo2 getPdfSample()
	{
		return pdfSample;
	}

	public void setPdfSample(PageInfo2 pdfSample)
	{
		this.pdfSample = pdfSample;
	}

	public boolean isDisney()
	{
		return disney;
	}

	public boolean isPdfSupported()
	{
		return supportsPdf;
	}

	public void setPdfSupported(boolean pdfSupported)
	{
		this.supportsPdf = pdfSupported;
	}

	public boolean isIxvavelSupported()
	{
		return supportsIxvavel;
	}

	public void setEpubSupported(boolean epubSupported)
	{
		this.supportsEpub = epubSupported;
	}

	public boolean isEpubSupported()
	{
		return supportsEpub;
	}

	public void setIxvavelSupported(boolean ixvavelSupported)
	{
		this.supportsIxvavel = ixvavelSupported;
	}
}
