package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Envelope of the synced last-read page of an item.
 */
public class UserSyncLastPageCore extends ApiResponse<UserSyncLastPageInfo> {
}
