/*
 * Binds ApiResponse's payload type to PaidPlanStatus for paid-plan replies.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PaidPlanResponse extends ApiResponse<PaidPlanStatus> {
}
