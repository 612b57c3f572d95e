/*
 * Fetches a library page from the given URL with the authorized REST client, binds it to
 * GetMagazineLibraryCore, and calls makeGroupMagazine on its data before returning it.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.account2.AuthorizedService;
import melnevex.lib.ookbeeme.service.account2.AuthToken;

public class LibraryJsonRequest extends AuthorizedService<GetMagazineLibraryCore> {


    public LibraryJsonRequest(String _url, AuthToken authToken) {
        super(GetMagazineLibraryCore.class, _url, authToken);
    }

    @Override
    public GetMagazineLibraryCore loadDataFromNetwork() throws Exception {
        GetMagazineLibraryCore coreResult = getAuthorRest().getForObject(getUrl(), GetMagazineLibraryCore.class);
        coreResult.getData().makeGroupMagazine();
        return coreResult;
    }


}
