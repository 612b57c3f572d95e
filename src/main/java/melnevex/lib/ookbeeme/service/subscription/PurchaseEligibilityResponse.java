/*
 * Fixes the ApiResponse payload to PurchaseEligibility for eligibility checks.
 */
package melnevex.lib.ookbeeme.service.subscription;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PurchaseEligibilityResponse extends ApiResponse<PurchaseEligibility> {}
