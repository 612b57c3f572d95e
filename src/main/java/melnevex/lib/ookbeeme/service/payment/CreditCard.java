package melnevex.lib.ookbeeme.service.payment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A registered credit card of a {@link CreditCardResponse}; no field of it is read by the app.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreditCard {
}
