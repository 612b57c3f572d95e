/*
 * Binds ApiResponse's payload type to SubscriptionList for subscription-list replies.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.account2.subscription.SubscriptionList;

public class ResponseWrapper extends ApiResponse<SubscriptionList> {
}
