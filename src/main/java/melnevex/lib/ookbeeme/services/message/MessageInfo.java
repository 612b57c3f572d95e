package melnevex.lib.ookbeeme.services.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One message of the app's or the user's inbox: text, an optional image with tappable link
 * areas, a link, its send date and whether it was read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageInfo implements Serializable {
    @JsonProperty("id")
    private int id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("subtitle")
    private String subtitle;
    @JsonProperty("body")
    private String body;
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("linkUrl")
    private String linkUrl;
    @JsonProperty("date")
    private String date;
    @JsonProperty("isRead")
    private boolean read;
    @JsonProperty("imageLinks")
    private List<MessageMappingInfo> imageLinks = new ArrayList<MessageMappingInfo>();

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getBody() {
        return body;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getDate() {
        return date;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public List<MessageMappingInfo> getImageLinks() {
        return imageLinks;
    }
}
