package melnevex.lib.ookbeeme.service.ais;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Response envelope whose result is an OtpRequestResult.
 */
public class OtpRequestResponse extends ApiResponse<OtpRequestResult> {
}
