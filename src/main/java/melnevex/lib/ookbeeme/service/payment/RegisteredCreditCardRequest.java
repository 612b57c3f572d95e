/*
 * Looks up a registered credit card: when run, loadDataFromNetwork calls fetchCreditCardResponse,
 * which GETs getUrl() and decodes the body into CreditCardResponseEnvelope. PaymentApi builds the
 * URL it receives.
 */
package melnevex.lib.ookbeeme.service.payment;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class RegisteredCreditCardRequest extends MelnevexSpiceRequest {


    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchCreditCardResponse();
    }

    /*
     * Constructor
     */
    public RegisteredCreditCardRequest(String url) {
        super(url, CreditCardResponseEnvelope.class);
    }

    /*
     * Request Service
     */
    public CreditCardResponseEnvelope fetchCreditCardResponse() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), CreditCardResponseEnvelope.class);
    }

}
