package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Envelope of a restore or delete of a library item: whether it was done.
 */
public class RestoreAlacarteCore extends ApiResponse<RestoreAlacarteInfo> {
}
