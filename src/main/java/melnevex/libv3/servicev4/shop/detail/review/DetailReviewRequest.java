/*
 * Requests review data from the given URL, with no token set. The response is mapped to
 * DetailReviewResult, and the per-entry fields are read into DetailReviewInfo.
 */
package melnevex.libv3.servicev4.shop.detail.review;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.servicev4.shop.detail.review.model.DetailReviewResult;

public class DetailReviewRequest extends BaseMelnevexRequest<DetailReviewResult> {

    public DetailReviewRequest(String url, String tag) {
        super(url, DetailReviewResult.class, tag);
    }

    @Override
    public DetailReviewResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), DetailReviewResult.class);
    }
}
