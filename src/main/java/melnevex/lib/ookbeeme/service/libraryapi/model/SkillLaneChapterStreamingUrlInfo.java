/*
 * Maps one chapter's streaming data from JSON, holding up to four HLS URLs plus id, name and
 * duration, and picks one URL from them.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SkillLaneChapterStreamingUrlInfo {

	public String getHls_streaming_url() {
		return hls_streaming_url;
	}

	public String getHls_streaming_url_480() {
		return hls_streaming_url_480;
	}

	public String getHls_streaming_url_720() {
		return hls_streaming_url_720;
	}

	public String getHls_streaming_url_1080() {
		return hls_streaming_url_1080;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getDuration() {
		return duration;
	}

	@JsonProperty("hls_streaming_url")
	private String hls_streaming_url;
	@JsonProperty("hls_streaming_url_480")
	private String hls_streaming_url_480;
	@JsonProperty("hls_streaming_url_720")
	private String hls_streaming_url_720;
	@JsonProperty("hls_streaming_url_1080")
	private String hls_streaming_url_1080;
	@JsonProperty("id")
	private int id;
	@JsonProperty("name")
	private String name;
	@JsonProperty("duration")
	private int duration;

	/**
	 * Checks the URLs in a fixed order (default, 480, 720, then 1080) and returns the first that
	 * is neither null nor empty. With the default null, 480 empty and 720 set, the 720 URL is
	 * returned; with none set, the result is an empty string.
	 */
	public String getFirstAvailableUrl() {
		String url = "";
		if (!TextUtils.isEmpty(hls_streaming_url)) {
			url = hls_streaming_url;
		} else if (!TextUtils.isEmpty(hls_streaming_url_480)) {
			url = hls_streaming_url_480;
		} else if (!TextUtils.isEmpty(hls_streaming_url_720)) {
			url = hls_streaming_url_720;
		} else if (!TextUtils.isEmpty(hls_streaming_url_1080)) {
			url = hls_streaming_url_1080;
		}
		return url;
	}

}
