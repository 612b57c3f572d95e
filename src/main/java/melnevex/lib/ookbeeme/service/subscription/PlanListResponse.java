/*
 * Fixes the ApiResponse payload to PlanList for plan list requests.
 */
package melnevex.lib.ookbeeme.service.subscription;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PlanListResponse extends ApiResponse<PlanList> {}
