/*
 * Reads an audio item's revision. loadDataFromNetwork calls fetchRevision, which GETs the
 * constructor's URL and decodes the reply as AudioRevisionResponse.
 */
package app.library.audio;

import app.evtetix.BaseRequest;

public class AudioRevisionRequest extends BaseRequest<AudioRevisionResponse> {

    public AudioRevisionRequest(String url) {
        super(url, AudioRevisionResponse.class);
    }


    @Override
    public AudioRevisionResponse loadDataFromNetwork() throws Exception {
        return fetchRevision();
    }

    public AudioRevisionResponse fetchRevision() throws Exception {
        return createRestTemplate().getForObject(getUrl(), AudioRevisionResponse.class);
    }

}
