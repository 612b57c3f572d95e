package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * {@link ApiResponse} for {@link List<Banner>}.
 */
public class BannerResponse extends ApiResponse<Banner> {
}
