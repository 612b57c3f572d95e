package melnevex.lib.ookbeeme.service.i.feed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of the reward-transaction feed; no field of it is read by the app.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedListItem {
}
