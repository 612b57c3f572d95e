/*
 * Holds one catalog entry: its name, title, widget URL and default widget index, as bound from
 * JSON. There are getters only, so the values come from deserialization or from same-package code
 * writing the package-private fields.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

/*
 * Modeling Class - Used to hold the parsed data per catalog entry
 */
public class AudioCatalogInfo {
	@JsonProperty("name")
	String name;
	@JsonProperty("title")
	String title;
	@JsonProperty("widgetUrl")
	String widgetUrl;
	/**
	 * Stays 0 when the key is missing.
	 */
	@JsonProperty("defaultWidgetIndex")
	int defaultWidgetIndex;

	
	@Override
	public String toString() {
		// The text is labelled "AudioCatalogAllListInfo", not with this class name.
		return "AudioCatalogAllListInfo [name=" + name + ", title=" + title + ", widgetUrl=" + widgetUrl
				+ ", defaultWidgetIndex=" + defaultWidgetIndex + "]";
	}

	public String getName() {
		return name;
	}

	public int getDefaultWidgetIndex() {
		return defaultWidgetIndex;
	}

	public String getTitle() {
		return title;
	}

	public String getWidgetUrl() {
		return widgetUrl;
	}

	
}
