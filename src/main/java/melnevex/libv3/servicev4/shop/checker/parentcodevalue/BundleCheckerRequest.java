/*
 * Fetches a BundleCheckerJson over the network. The constructor sets the URL, result type, tag,
 * access token and token version on the base request, and loadDataFromNetwork then reads the URL
 * through the base class's custom-header client.
 */
package melnevex.libv3.servicev4.shop.checker.parentcodevalue;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.servicev4.shop.checker.parentcodevalue.json.BundleCheckerJson;

public class BundleCheckerRequest extends BaseMelnevexRequest<BundleCheckerJson> {

    public BundleCheckerRequest(String urlString, String tag, String accessToken) {
        super(urlString, BundleCheckerJson.class, tag);
        setAuthorzieToken(accessToken);
        setTokenVersion(2);
    }

    @Override
    public BundleCheckerJson loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), BundleCheckerJson.class);
    }
}
