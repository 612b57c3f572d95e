package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueIntegerInfo;

/**
 * Envelope of the number of unread messages.
 */
public class GetCountNewMessageCore extends ApiResponse<ValueIntegerInfo> {
}
