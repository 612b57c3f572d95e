/*
 * Sends a GET through the base request's custom-header RestTemplate and maps the JSON body to a
 * ValueResponse wrapping a ValueData; loadDataFromNetwork returns that object.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class GetValueService extends MelnevexSpiceRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchValue();
    }

    public GetValueService(String url) {
        super(url, ValueResponse.class);
    }

    public ValueResponse fetchValue() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), ValueResponse.class);

    }
}
