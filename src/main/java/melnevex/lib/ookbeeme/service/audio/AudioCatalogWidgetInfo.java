/*
 * Jackson-bound holder for a widget's title and widgetUrl, readable only through getters, with
 * toString printing both values.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AudioCatalogWidgetInfo {
    @JsonProperty("title")
    String title;

    @JsonProperty("widgetUrl")
    String widgetUrl;

    @Override
    public String toString() {
        return "AudioCatalogWidgetInfo [title=" + title + ", widgetUrl=" + widgetUrl + "]";
    }

    public String getTitle() {
        return title;
    }

    public String getWidgetUrl() {
        return widgetUrl;
    }
}
