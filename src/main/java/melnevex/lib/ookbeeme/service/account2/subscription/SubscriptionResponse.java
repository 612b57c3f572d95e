package melnevex.lib.ookbeeme.service.account2.subscription;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Response model class for use with Magazine Subscription.
 *
 */
public class SubscriptionResponse extends ApiResponse<Subscription> {
}
