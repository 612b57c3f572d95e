/*
 * Request that GETs its URL with the custom-header rest template and maps the JSON body straight
 * to PaymentChannelsResponse; loadDataFromNetwork only delegates to fetchPaymentChannels.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class PaymentChannelsRequest extends MelnevexSpiceRequest<PaymentChannelsResponse> {

	public PaymentChannelsRequest(String url) {
		super(url, PaymentChannelsResponse.class);
	}

	@Override
	public PaymentChannelsResponse loadDataFromNetwork() throws Exception {
		return fetchPaymentChannels();
	}
	
	public PaymentChannelsResponse fetchPaymentChannels() throws Exception {
        PaymentChannelsResponse res = getCustomHeaderRest().getForObject(getUrl(), 
        		PaymentChannelsResponse.class);
        return res;
    }
}
