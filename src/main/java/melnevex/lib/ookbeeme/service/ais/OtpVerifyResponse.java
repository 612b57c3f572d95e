/*
 * Response envelope for the F1 OTP claim, holding an OtpStatus result.
 */
package melnevex.lib.ookbeeme.service.ais;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class OtpVerifyResponse extends ApiResponse<OtpStatus> {
}
