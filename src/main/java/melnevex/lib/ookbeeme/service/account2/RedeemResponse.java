package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * The answer to a Play purchase sent for redemption (UserRequestFactory.submitPurchaseWithVendor), as BuyActivity reads
 * it; its payload is the subscription the purchase gives, as {@link SubscriptionResponse}.
 */
public class RedeemResponse extends ApiResponse<SubscriptionInfo2> {
}
