/*
 * Fetches a magazine list from the address built from urlId and returns it as MagazineListResult.
 * loadDataFromNetwork only delegates to fetchMagazineList, whose class matches the one passed to
 * super.
 */
package melnevex.lib.ookbeeme.service.catalogapi.response;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class MagazineListLoader extends MelnevexSpiceRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchMagazineList();
    }

    public MagazineListLoader(String urlId) {
        super(urlId, MagazineListResult.class);
    }


    public MagazineListResult fetchMagazineList() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), MagazineListResult.class, new Object[0]);
    }
}
