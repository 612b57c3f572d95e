package melnevex.lib.ookbeeme.services.message;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One notification ("ticket") of the user: title, detail, send date and whether it was read.
 * Serializable, since the list is kept offline.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationsInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonProperty("id")
    private int id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("detail")
    private String detail;
    @JsonProperty("sendDate")
    private String sendDate;
    @JsonProperty("isRead")
    private boolean read;
    @JsonProperty("linkUrl")
    private String linkUrl;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getSendDate() {
        return sendDate;
    }

    public boolean isRead() {
        return read;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
