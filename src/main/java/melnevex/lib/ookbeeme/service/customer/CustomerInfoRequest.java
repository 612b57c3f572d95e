/*
 * GETs a CustomerResponse from the given URL through the custom-header client. fetchCustomer makes
 * the call, and loadDataFromNetwork only delegates to it.
 */
package melnevex.lib.ookbeeme.service.customer;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class CustomerInfoRequest extends MelnevexSpiceRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchCustomer();
    }

    public CustomerInfoRequest(String requestUrl) {
        super(requestUrl, CustomerResponse.class);
    }

    public CustomerResponse fetchCustomer() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), CustomerResponse.class);
    }
}
