/*
 * API response envelope carrying one FeedItem as its data payload.
 */
package melnevex.lib.ookbeeme.service.i.feed;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class FeedItemResponse extends ApiResponse<FeedItem> {
}
