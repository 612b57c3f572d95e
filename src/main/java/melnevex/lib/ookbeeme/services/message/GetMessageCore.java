package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Envelope of a page of messages.
 */
public class GetMessageCore extends ApiResponse<ListMessageInfo> {
}
