/*
 * Loads a magazine detail over the network. The constructor passes the URL and tag to the base
 * request and attaches the token, and loadDataFromNetwork calls getForObject on that URL with
 * MagazineDetailInfoResult as the target class.
 */
package melnevex.libv3.servicev4.shop.detail.magazine;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfoResult;

public class MagazineDetailInfoRequest
        extends BaseMelnevexRequest<MagazineDetailInfoResult> {
    public MagazineDetailInfoRequest(String url,
                                     Class resultClass,
                                     String Tag,
                                     String token) {
        super(url, resultClass, Tag);
        this.setAuthorzieToken(token);
        this.setTokenVersion(2);
    }

    @Override
    public MagazineDetailInfoResult loadDataFromNetwork() throws Exception {
        // The empty array supplies no URI variables.
        return getCustomHeaderRest().getForObject(getUrl(),
                MagazineDetailInfoResult.class,
                new Object[0]);
    }
}
