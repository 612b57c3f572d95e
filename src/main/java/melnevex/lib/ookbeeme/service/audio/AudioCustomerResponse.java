/*
 * API response whose payload is one AudioBookInfo2 object.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AudioCustomerResponse extends ApiResponse<AudioBookInfo2> {
}
