package melnevex.lib.ookbeeme.service.i.feed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The referral feed item; no field of it is read by the app.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedItem {
}
