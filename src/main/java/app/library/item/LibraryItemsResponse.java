package app.library.item;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * ApiResponse whose payload is LibraryItemsPayload, filled by LibraryItemsRequest.
 */
public class LibraryItemsResponse extends ApiResponse<LibraryItemsPayload> {
}
