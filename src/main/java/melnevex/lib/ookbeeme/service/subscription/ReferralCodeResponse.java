/*
 * Fixes the ApiResponse payload to ReferralCode for referral lookups.
 */
package melnevex.lib.ookbeeme.service.subscription;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ReferralCodeResponse extends ApiResponse<ReferralCode> {}
