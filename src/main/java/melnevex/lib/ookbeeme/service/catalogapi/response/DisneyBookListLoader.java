/*
 * Fetches a list from the address built from urlId and returns it as DisneyBookListResult, so its
 * items come back as DisneyBook. loadDataFromNetwork only delegates to fetchDisneyBookList.
 */
package melnevex.lib.ookbeeme.service.catalogapi.response;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class DisneyBookListLoader extends MelnevexSpiceRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchDisneyBookList();
    }

    public DisneyBookListLoader(String urlId) {
        super(urlId, DisneyBookListResult.class);
    }

    public DisneyBookListResult fetchDisneyBookList() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), DisneyBookListResult.class, new Object[0]);
    }
}
