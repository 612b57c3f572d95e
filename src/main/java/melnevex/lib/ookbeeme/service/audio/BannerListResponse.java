/*
 * Binds an API response whose payload type is BannerInfo.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class BannerListResponse extends ApiResponse<BannerInfo>{
}
