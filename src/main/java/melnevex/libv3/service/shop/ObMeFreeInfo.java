/*
 * Holds one free-issue record read from JSON: Jackson fills the private fields through their
 * @JsonProperty names, and the class exposes getters but no setters, so the values it holds come
 * only from deserialization.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ObMeFreeInfo implements Serializable {


	/**
	 * Fixed so that serialized instances stay readable across builds while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -7470980293041095121L;

	/**
	 * Mapping is driven by the annotation keys, so the underscore field names can change without
	 * affecting the JSON contract.
	 */
	@JsonProperty("code")
	private String _code;

	@JsonProperty("title")
	private String _title;

	@JsonProperty("issueName")
	private String _issueName;

	@JsonProperty("magazineName")
	private String _magazineName;

	@JsonProperty("coverImageUrl")
	private String _coverImageUrl;

	@JsonProperty("magazineCode")
	private String _magazineCode;

	@JsonProperty("digitalFormat")
	private String _digitalFormat;

	/**
	 * An int field, so a byte count beyond Integer.MAX_VALUE cannot be held here.
	 */
	@JsonProperty("digitalSizeByteCount")
	private int _digitalSizeByteCount;

	@JsonProperty("digitalPageCount")
	private int _digitalPageCount;

	/**
	 * Kept as received; nothing in this class derives it from the byte count.
	 */
	@JsonProperty("digitalSizeDisplayText")
	private String _digitalSizeDisplayText;

	/**
	 * Both dates stay raw strings; no parsing happens here, so their format is whatever the JSON
	 * carries.
	 */
	@JsonProperty("availableDate")
	private String _availableDate;

	@JsonProperty("releaseDate")
	private String _releaseDate;

	@JsonProperty("paperPrintLength")
	private int _paperPrintLength;

	/**
	 * Stored as a plain int with no interpretation in this class.
	 */
	@JsonProperty("permissionLevel")
	private int _permissionLevel;

	@JsonProperty("digitalInteractiveSizeByteCount")
	private int _digitalInteractiveSizeByteCount;

	/**
	 * Display text is kept separate from the interactive byte count and is not derived from it.
	 */
	@JsonProperty("digitalInteractiveSizeDisplayText")
	private String _digitalInteractiveSizeDisplayText;

	public int getPaperPrintLength() {
		return _paperPrintLength;
	}

	public String getReleaseDate() {
		return _releaseDate;
	}

	public String getAvailableDate() {
		return _availableDate;
	}

	public int getDigitalPageCount() {
		return _digitalPageCount;
	}

	public int getDigitalSizeByteCount() {
		return _digitalSizeByteCount;
	}

	public String getDigitalSizeDisplayText() {
		return _digitalSizeDisplayText;
	}

	public int getDigitalInteractiveSizeByteCount() {
		return _digitalInteractiveSizeByteCount;
	}

	public String getDigitalInteractiveSizeDisplayText() {
		return _digitalInteractiveSizeDisplayText;
	}

	public String getDigitalFormat() {
		return _digitalFormat;
	}

	public int getPermissionLevel() {
		return _permissionLevel;
	}

	public String getTitle() {
		return _title;
	}

	/**
	 * Returns the value mapped from the "issueName" key; callers must use this exact method name.
	 */
	public String geIssueName() {
		return _issueName;
	}

	public String getMagazineName() {
		return _magazineName;
	}

	public String getMagazineCode() {
		return _magazineCode;
	}

	public String getCoverImageUrl() {
		return _coverImageUrl;
	}

	public String getCode() {
		return _code;
	}

}
