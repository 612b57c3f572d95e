/*
 * API response whose payload is a LibraryItemList of AudioLibraryItem entries.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AudioChapterResponse extends ApiResponse<LibraryItemList> {
}
