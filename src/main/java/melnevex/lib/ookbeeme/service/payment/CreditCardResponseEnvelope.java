/*
 * Gives ApiResponse a concrete CreditCardResponse payload for the registered-card request to
 * decode.
 */
package melnevex.lib.ookbeeme.service.payment;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class CreditCardResponseEnvelope extends ApiResponse<CreditCardResponse> {
}
