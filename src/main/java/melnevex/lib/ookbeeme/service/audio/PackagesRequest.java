/*
 * GETs an AudioPackagesResponse from the given URL through the custom-header client. It takes only
 * the URL and no tokens, and loadDataFromNetwork returns the same object.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class PackagesRequest extends MelnevexSpiceRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public PackagesRequest(String requestUrl) {
        super(requestUrl, AudioPackagesResponse.class);
    }

    public AudioPackagesResponse fetch() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AudioPackagesResponse.class);
    }
}
