/*
 * ApiResponse wrapper whose payload is an ItemList; AudioAuthorRequest decodes into it.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AudioAuthorResponse extends ApiResponse<ItemList> {
	public AudioAuthorResponse() {
	}
}
