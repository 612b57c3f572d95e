/*
 * GETs an AudioBookList from the stored URL. Besides the usual token setup, the constructor passes
 * the flag to setHideMature on the base request, so it is stored before loadDataFromNetwork can
 * run.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class HideMatureRequest extends BaseMelnevexRequest {

    public HideMatureRequest(String url, String assessToken, String authToken, int tokenVersion, boolean flag) {
        super(url, AudioBookList.class, assessToken);
        setAuthorzieToken(authToken);
        setTokenVersion(tokenVersion);
        setHideMature(flag);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public AudioBookList fetch() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AudioBookList.class);
    }
}
