/*
 * Fetches an audio list from the address derived from urlId and returns it as AudioListResponse.
 * loadDataFromNetwork only delegates to fetchAudioList, and the class passed to super matches the
 * class fetched.
 */
package melnevex.lib.ookbeeme.service.catalogapi.response;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class AudioListLoader extends MelnevexSpiceRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchAudioList();
    }

    public AudioListLoader(String urlId) {
        super(urlId, AudioListResponse.class);
    }

    public AudioListResponse fetchAudioList() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AudioListResponse.class, new Object[0]);
    }
}
