/*
 * Fetches the ranked list with a GET on the given URL and binds it to RankedAudioBookListResponse.
 * loadDataFromNetwork returns that result.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class RankedAudioBookListRequest extends MelnevexSpiceRequest {

    public RankedAudioBookListRequest(String url) {
        super(url, RankedAudioBookListResponse.class);
    }

    public RankedAudioBookListResponse fetchRankedList() throws Exception {
        // The empty variable array means the URL is used exactly as built.
        return getCustomHeaderRest().getForObject(getUrl(), RankedAudioBookListResponse.class, new Object[]{});
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchRankedList();
    }
}
