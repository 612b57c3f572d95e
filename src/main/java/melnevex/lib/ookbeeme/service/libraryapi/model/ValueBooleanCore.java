package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Envelope whose "data" is a boolean value.
 */
public class ValueBooleanCore extends ApiResponse<ValueBooleanInfo> {
}
