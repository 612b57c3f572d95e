/*
 * Binds an API response whose payload type is RankedAudioBook.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class RankedAudioBookListResponse extends ApiResponse<RankedAudioBook> {
}
