/*
 * Holds the string under JSON key "eTag", with accessors named getETag and setETag.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Modeling class
 *
 */
public class ETagHolder {
	@JsonProperty("eTag")
	String eTag;

	public String getETag() {
		return eTag;
	}

	public void setETag(String eTag) {
		this.eTag = eTag;
	}
}
