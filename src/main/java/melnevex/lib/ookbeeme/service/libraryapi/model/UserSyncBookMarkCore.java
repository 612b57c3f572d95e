package melnevex.lib.ookbeeme.service.libraryapi.model;

import java.util.List;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Envelope of the bookmarks synced for an item.
 */
public class UserSyncBookMarkCore extends ApiResponse<List<UserSyncBookMarkInfo>> {
}
