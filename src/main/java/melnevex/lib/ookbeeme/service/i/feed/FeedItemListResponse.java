/*
 * API response envelope carrying a FeedItemList as its data payload.
 */
package melnevex.lib.ookbeeme.service.i.feed;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class FeedItemListResponse extends ApiResponse<FeedItemList> {
}
