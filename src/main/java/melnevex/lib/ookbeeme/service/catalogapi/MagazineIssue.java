/*
 * Holds one magazine issue as Jackson maps it from JSON. Each field is bound to the key in its
 * annotation and exposed through a plain getter and setter, with no checks or conversions. Page
 * and byte counts are ints, so a size above Integer.MAX_VALUE cannot be held. Dates and formats
 * stay as the server's strings.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MagazineIssue {
	@JsonProperty("paperPrintLength")
	private int paperPrintLength;
	/**
	 * Kept as the raw server string; nothing here parses or validates the date.
	 */
	@JsonProperty("releaseDate")
	private String releaseDate;
	@JsonProperty("availableDate")
	private String availableDate;
	@JsonProperty("digitalPageCount")
	private int digitalPageCount;
	/**
	 * The JSON key digitalSizeByteCount is stored as digitalSizeBytes, so the getter and setter
	 * follow the field name, not the key.
	 */
	@JsonProperty("digitalSizeByteCount")
	private int digitalSizeBytes;
	/**
	 * Ready-made display form of the size, kept separately from the byte count and not derived
	 * from it.
	 */
	@JsonProperty("digitalSizeDisplayText")
	private String digitalSizeText;
	/**
	 * Size figures for the interactive edition, bound from digitalInteractiveSizeByteCount and
	 * digitalInteractiveSizeDisplayText.
	 */
	@JsonProperty("digitalInteractiveSizeByteCount")
	private int digitalInteractiveSizeBytes;
	@JsonProperty("digitalInteractiveSizeDisplayText")
	private String digitalInteractiveSizeText;
	@JsonProperty("digitalFormat")
	private String digitalFormat;
	@JsonProperty("permissionLevel")
	private int permissionLevel;
	@JsonProperty("title")
	private String title;
	@JsonProperty("issueName")
	private String issueName;
	@JsonProperty("magazineName")
	private String magazineName;
	@JsonProperty("magazineCode")
	private String magazineCode;
	@JsonProperty("coverImageUrl")
	private String coverImageUrl;
	/**
	 * Bound to the JSON key code; magazineCode holds a separate value from its own key.
	 */
	@JsonProperty("code")
	private String code;
	public int getPaperPrintLength() {
		return paperPrintLength;
	}
	public void setPaperPrintLength(int paperPrintLength) {
		this.paperPrintLength = paperPrintLength;
	}
	public String getReleaseDate() {
		return releaseDate;
	}
	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}
	public String getAvailableDate() {
		return availableDate;
	}
	public void setAvailableDate(String availableDate) {
		this.availableDate = availableDate;
	}
	public int getDigitalPageCount() {
		return digitalPageCount;
	}
	public void setDigitalPageCount(int digitalPageCount) {
		this.digitalPageCount = digitalPageCount;
	}
	public int getDigitalSizeBytes() {
		return digitalSizeBytes;
	}
	public void setDigitalSizeBytes(int digitalSizeBytes) {
		this.digitalSizeBytes = digitalSizeBytes;
	}
	public String getDigitalSizeText() {
		return digitalSizeText;
	}
	public void setDigitalSizeText(String digitalSizeText) {
		this.digitalSizeText = digitalSizeText;
	}
	public int getDigitalInteractiveSizeBytes() {
		return digitalInteractiveSizeBytes;
	}
	public void setDigitalInteractiveSizeBytes(int digitalInteractiveSizeBytes) {
		this.digitalInteractiveSizeBytes = digitalInteractiveSizeBytes;
	}
	public String getDigitalInteractiveSizeText() {
		return digitalInteractiveSizeText;
	}
	public void setDigitalInteractiveSizeText(String digitalInteractiveSizeText) {
		this.digitalInteractiveSizeText = digitalInteractiveSizeText;
	}
	public String getDigitalFormat() {
		return digitalFormat;
	}
	public void setDigitalFormat(String digitalFormat) {
		this.digitalFormat = digitalFormat;
	}
	public int getPermissionLevel() {
		return permissionLevel;
	}
	public void setPermissionLevel(int permissionLevel) {
		this.permissionLevel = permissionLevel;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIssueName() {
		return issueName;
	}
	public void setIssueName(String issueName) {
		this.issueName = issueName;
	}
	public String getMagazineName() {
		return magazineName;
	}
	public void setMagazineName(String magazineName) {
		this.magazineName = magazineName;
	}
	public String getMagazineCode() {
		return magazineCode;
	}
	public void setMagazineCode(String magazineCode) {
		this.magazineCode = magazineCode;
	}
	public String getCoverImageUrl() {
		return coverImageUrl;
	}
	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
}
