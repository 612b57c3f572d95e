/*
 * Binds an API response whose payload type is CountInfo.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class CountInfoListResponse extends ApiResponse<CountInfo>{
}
