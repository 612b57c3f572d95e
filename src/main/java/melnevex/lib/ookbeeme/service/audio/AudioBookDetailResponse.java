/*
 * Binds an API response whose payload type is AudioBookDetail.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AudioBookDetailResponse extends ApiResponse<AudioBookDetail> {
}
