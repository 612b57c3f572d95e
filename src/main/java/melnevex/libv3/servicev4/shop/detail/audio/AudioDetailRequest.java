/*
 * Loads an AudioDetailJson. The constructor sets the URL, tag, access token and token version on
 * the base request before loadDataFromNetwork runs.
 */
package melnevex.libv3.servicev4.shop.detail.audio;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.servicev4.shop.detail.audio.model.AudioDetailJson;

public class AudioDetailRequest extends BaseMelnevexRequest<AudioDetailJson> {

    public AudioDetailRequest(String urlString, String tag, String accessToken) {
        super(urlString, AudioDetailJson.class, tag);
        setAuthorzieToken(accessToken);
        setTokenVersion(2);
    }

    @Override
    public AudioDetailJson loadDataFromNetwork() throws Exception {
        // Nothing here catches errors, so whatever this call throws leaves the method as is.
        return getCustomHeaderRest().getForObject(getUrl(), AudioDetailJson.class);
    }
}
