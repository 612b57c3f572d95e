/*
 * Subscription reply type with the same shape as RedeemResponse, which it extends without
 * additions.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class SubscriptionResponse extends RedeemResponse {

}
