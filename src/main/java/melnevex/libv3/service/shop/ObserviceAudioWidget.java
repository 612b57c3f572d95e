/*
 * Loads audio widget data with an HTTP GET that has no body. The constructor stores the authorize
 * token, token version and mature-content flag on the base request before any network call.
 * loadDataFromNetwork then only parses the response into ObAudioWidgetCoreRequestResult.
 */
package melnevex.libv3.service.shop;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ObserviceAudioWidget extends BaseMelnevexRequest<ObAudioWidgetCoreRequestResult> {


    public ObserviceAudioWidget(String _url, String appcode, String authorizeToken, int tokenVersion,boolean hidemature) {
        super(_url, ObAudioWidgetCoreRequestResult.class, appcode);
        setHideMature(hidemature);
        setAuthorzieToken(authorizeToken);
        setTokenVersion(tokenVersion);
    }

    @Override
    public ObAudioWidgetCoreRequestResult loadDataFromNetwork() throws Exception {
        // Because this is a GET, only the URL and the settings stored on the base request shape
        // what is sent.
        final ObAudioWidgetCoreRequestResult objectResult = getCustomHeaderRest().getForObject(getUrl(), ObAudioWidgetCoreRequestResult.class);
        return objectResult;
    }
}
