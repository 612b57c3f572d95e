/*
 * Read-only JSON model pairing a content id with its content URL; with no setters, both come only
 * from the contentId and contentUrl keys.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ContentLink {

    @JsonProperty("contentId")
    private String contentId;

    @JsonProperty("contentUrl")
    private String contentUrl;

    public String getContentId()
    {
        return contentId;
    }

    public String getContentUrl()
    {
        return contentUrl;
    }
}
