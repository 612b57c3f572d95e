/*
 * A raw-typed detail request that decodes the response into whatever class the caller passes in.
 */
package melnevex.libv3.servicev4.shop.detail;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class DetailInfoRequest extends BaseMelnevexRequest {

    /**
     * Kept because loadDataFromNetwork needs the same target type again for getForObject.
     */
    private final Class clazz;

    public DetailInfoRequest(String urlString, Class clazz, String tag, String accessToken) {
        super(urlString, clazz, tag);
        setAuthorzieToken(accessToken);
        setTokenVersion(2);
        this.clazz = clazz;
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), clazz);
    }
}
