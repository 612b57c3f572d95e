/*
 * Upload target returned by the server: the URL to post to and the key that UploadService later
 * sends. It is bound by Jackson or read from JSON.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

public class UploadInfo {

	@JsonProperty("uploadPostUrl")
	private String uploadPostUrl;

	@JsonProperty("uploadKey")
	private String uploadKey;
	
	public UploadInfo(){
		
	}
	
	public UploadInfo(JSONObject result) {
		// Missing keys become empty strings, not null.
		uploadPostUrl = result.optString("uploadPostUrl", "");
		uploadKey = result.optString("uploadKey", "");
	}
	
	public String getUploadPostUrl() {
		return uploadPostUrl;
	}
	
	public String getUploadKey() {
		return uploadKey;
	}
	
}
