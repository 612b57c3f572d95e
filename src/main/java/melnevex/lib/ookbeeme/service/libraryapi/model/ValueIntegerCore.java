package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Envelope whose "data" is an integer value (a revision or a count).
 */
public class ValueIntegerCore extends ApiResponse<ValueIntegerInfo> {
}
