/*
 * Describes one library item in a sync request by key, removal flag, time stamp and item type.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SyncLibraryRequestIncludeAudioInfo {

	@JsonProperty("key")
	private String key;
	@JsonProperty("isRemove")
	private boolean isRemove;
	@JsonProperty("timeStamp")
	private String timeStamp;
	@JsonProperty("itemType")
	private String itemType;

	public SyncLibraryRequestIncludeAudioInfo() {
	}

	/**
	 * type must be non-null because it is lower-cased here; for example, "Audio" becomes "audio".
	 */
	public SyncLibraryRequestIncludeAudioInfo(String key, boolean isRemove, String timeStamp, String type) {
		super();
		this.key = key;
		this.isRemove = isRemove;
		this.timeStamp = timeStamp;
		this.itemType = type.toLowerCase();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isRemove() {
		return isRemove;
	}

	public void setRemove(boolean isRemove) {
		this.isRemove = isRemove;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getItemType() {
		return itemType;
	}

	/**
	 * Unlike the constructor, this stores the type without lower-casing it.
	 */
	public void setItemType(String type) {
		this.itemType = type;
	}

}
