/*
 * Fetches one audiobook's detail with a GET on the URL given to the constructor. The result is
 * bound to AudioBookDetailResponse and returned as the network load result.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class AudioBookDetailRequest extends MelnevexSpiceRequest {
	
	public AudioBookDetailRequest(String url) {
		super(url, AudioBookDetailResponse.class);
	}

	public AudioBookDetailResponse fetchAudioBookDetail() throws Exception {
		// No URI variables are passed, so the URL must already be complete.
		return getCustomHeaderRest().getForObject(getUrl(), AudioBookDetailResponse.class, new Object[] {});
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchAudioBookDetail();
	}
}
