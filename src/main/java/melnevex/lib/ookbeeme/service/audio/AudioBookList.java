/*
 * Response type that binds ApiResponse to AudioBookInfo items.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AudioBookList extends ApiResponse<AudioBookInfo> {
}
