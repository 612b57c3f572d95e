/*
 * Spice request that GETs the subscription list from the given URL and maps the reply to
 * SubscriptionResponse. The constructor sets token version 2 and the given authorization token
 * before the request can run.
 */
package melnevex.libv3.service.subscription;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.service.subscription.model.SubscriptionResponse;

public class SubscriptionRequest extends BaseMelnevexRequest {
    public SubscriptionRequest(String url, String packageVersionName, String authorzieToken) {
        super(url, SubscriptionResponse.class, packageVersionName);
        this.setTokenVersion(2);
        this.setAuthorzieToken(authorzieToken);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return this.getSubscriptionResponse();
    }

    public SubscriptionResponse getSubscriptionResponse() throws Exception {
        return (SubscriptionResponse)this.getCustomHeaderRest().getForObject(super.getUrl(), SubscriptionResponse.class, new Object[0]);
    }
}
