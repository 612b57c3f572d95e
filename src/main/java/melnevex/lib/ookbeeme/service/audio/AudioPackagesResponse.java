/*
 * API response whose payload is one AudioBookListData object.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AudioPackagesResponse extends ApiResponse<AudioBookListData> {
}
