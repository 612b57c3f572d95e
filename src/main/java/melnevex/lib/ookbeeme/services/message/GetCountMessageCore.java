package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueIntegerInfo;

/**
 * Envelope of the number of messages.
 */
public class GetCountMessageCore extends ApiResponse<ValueIntegerInfo> {
}
