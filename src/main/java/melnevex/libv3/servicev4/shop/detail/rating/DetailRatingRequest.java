/*
 * Requests rating data for an item from the given URL, with no token set. The response is mapped
 * to DetailRatingJson, whose payload is the nested rating entity.
 */
package melnevex.libv3.servicev4.shop.detail.rating;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.servicev4.shop.detail.rating.model.DetailRatingJson;

public class DetailRatingRequest extends BaseMelnevexRequest<DetailRatingJson> {

    public DetailRatingRequest(String url, String tag) {
        super(url, DetailRatingJson.class, tag);
    }

    @Override
    public DetailRatingJson loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), DetailRatingJson.class);
    }
}
