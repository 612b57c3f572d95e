package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Envelope of the answer to marking a message read.
 */
public class SubmitMessageReadCore extends ApiResponse<SubmitMessageReadInfo> {
}
