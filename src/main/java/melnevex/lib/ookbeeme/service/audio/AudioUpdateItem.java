/*
 * Describes one change to an audio item: the audio id, a timestamp string and whether the item is
 * removed. AudioUpdateRequest posts a list of these, and the capitalised @JsonProperty keys set
 * their JSON names.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AudioUpdateItem {

	@JsonProperty("IsRemove")
	private boolean isRemove;
	/**
	 * Kept as a String and sent exactly as given; no parsing or formatting happens here.
	 */
	@JsonProperty("TimeStamp")
	private String timeStamp;
	@JsonProperty("AudioId")
	private int audioId;

	/**
	 * This is the only constructor, and it sets all three fields at once.
	 */
	public AudioUpdateItem(boolean isRemove, String timeStamp, int audioId) {
		this.isRemove = isRemove;
		this.timeStamp = timeStamp;
		this.audioId = audioId;
	}

	public boolean isRemove() {
		return isRemove;
	}

	public void setRemove(boolean remove) {
		isRemove = remove;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getAudioId() {
		return audioId;
	}

	public void setAudioId(int audioId) {
		this.audioId = audioId;
	}
}
