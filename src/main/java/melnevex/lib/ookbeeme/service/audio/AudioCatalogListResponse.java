/*
 * ApiResponse wrapper whose payload is a ChapterItemList; it adds no members.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AudioCatalogListResponse extends ApiResponse<ChapterItemList> {
}
