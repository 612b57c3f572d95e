package melnevex.lib.ookbeeme.service.ais;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Response envelope whose result is the OTP request's status.
 */
public class OtpRequestResponse extends ApiResponse<OtpStatus> {
}
