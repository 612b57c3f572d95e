/*
 * Loads ObMeFreeRequestResult with a plain GET to the given URL. No body, token context or extra
 * request settings are added.
 */
package melnevex.libv3.service.shop;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObserviceMelnevexMeFree extends BaseMelnevexRequest<ObMeFreeRequestResult> {
    public ObserviceMelnevexMeFree(String url, String appCode) {
        super(url, ObMeFreeRequestResult.class, appCode);
    }

    @Override
    public ObMeFreeRequestResult loadDataFromNetwork() throws Exception {
        final ObMeFreeRequestResult objectResult = getCustomHeaderRest().getForObject(getUrl(), ObMeFreeRequestResult.class);
        return objectResult;
    }
}
