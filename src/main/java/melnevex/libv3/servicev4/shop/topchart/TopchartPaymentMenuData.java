package melnevex.libv3.servicev4.shop.topchart;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A top chart menu entry: its title, the link of the page it lists, and its own sub-entries, which
 * the server marks as included or not.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TopchartPaymentMenuData {

    @JsonProperty("title")
    private String title;

    @JsonProperty("linkUrl")
    private String linkUrl;

    @JsonProperty("widgetsIncluded")
    private boolean widgetsIncluded;

    @JsonProperty("widgets")
    private List<TopchartPaymentMenuData> widgets = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public List<TopchartPaymentMenuData> getWidgets() {
        return widgets;
    }

    public boolean isWidgetsIncluded() {
        return widgetsIncluded;
    }
}
