/*
 * Fetches download details for one audio item. fetchDownload issues an HTTP GET to the URL built
 * by AudioApi.getDownloadRequest, and loadDataFromNetwork simply forwards to it.
 */
package app.library.audio;

import app.evtetix.BaseRequest;

import melnevex.lib.ookbeeme.service.audio.AudioAuthorResponse;

public class AudioDownloadRequest extends BaseRequest<AudioAuthorResponse> {

    public AudioDownloadRequest(String url) {
        super(url, AudioAuthorResponse.class);
    }


    @Override
    public AudioAuthorResponse loadDataFromNetwork() throws Exception {
        return fetchDownload();
    }

    public AudioAuthorResponse fetchDownload() throws Exception {
        return createRestTemplate().getForObject(getUrl(), AudioAuthorResponse.class);
    }

}
