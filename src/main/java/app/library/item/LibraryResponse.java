package app.library.item;

import app.evtetix.api.ApiResult;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * ApiResponse carrying an ApiResult payload, produced by LibraryFetchRequest's POST.
 */
public class LibraryResponse extends ApiResponse<ApiResult> {
}
