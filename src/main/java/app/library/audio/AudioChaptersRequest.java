/*
 * Fetches the chapter list of one audio item. loadDataFromNetwork delegates to fetchChapters,
 * which issues an HTTP GET to the URL given at construction and maps the body to
 * AudioCatalogListResponse.
 */
package app.library.audio;

import app.evtetix.BaseRequest;

import melnevex.lib.ookbeeme.service.audio.AudioCatalogListResponse;

public class AudioChaptersRequest extends BaseRequest<AudioCatalogListResponse> {

    public AudioChaptersRequest(String url) {
        super(url, AudioCatalogListResponse.class);
    }


    @Override
    public AudioCatalogListResponse loadDataFromNetwork() throws Exception {
        return fetchChapters();
    }

    public AudioCatalogListResponse fetchChapters() throws Exception {
        return createRestTemplate().getForObject(getUrl(), AudioCatalogListResponse.class);
    }

}
