package melnevex.lib.ookbeeme.services.message;

import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Envelope of a message sender's details, kept as the JSON object the server sends.
 */
public class SenderCore extends ApiResponse<Map<String, Object>> {
}
