/*
 * Jackson-mapped description of one audio file: its number from JSON "no", its fileUrl, a key read
 * from "k1", and a content revision.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AudioFileInfo {

	/**
	 * This field is package-private, unlike the other fields; the JSON name "no" maps to number.
	 */
	@JsonProperty("no")
	int number;
	@JsonProperty("fileUrl")
	private String fileUrl;
	@JsonProperty("k1")
	private String key;
	/**
	 * Stays 0 when the JSON omits contentRevision, because Jackson leaves the initializer value in
	 * place.
	 */
	@JsonProperty("contentRevision")
	private int contentRevision = 0;

	public int getNumber() {
		return number;
	}

	public void setNumber(int no) {
		this.number = no;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String k1) {
		this.key = k1;
	}

	public int getContentRevision() {
		return contentRevision;
	}

	public void setContentRevision(int contentRevision) {
		this.contentRevision = contentRevision;
	}
}
