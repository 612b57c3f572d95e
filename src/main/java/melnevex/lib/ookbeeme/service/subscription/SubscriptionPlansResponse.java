/*
 * Fixes the ApiResponse payload to SubscriptionPlans for plan requests.
 */
package melnevex.lib.ookbeeme.service.subscription;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class SubscriptionPlansResponse extends ApiResponse<SubscriptionPlans> {}
