package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.account2.AuthorizedService;
import melnevex.lib.ookbeeme.service.account2.AuthToken;

public class LibraryJsonRequest extends AuthorizedService<LibraryCore> {


    public LibraryJsonRequest(String _url, AuthToken authToken) {
        super(LibraryCore.class, _url, authToken);
    }

    /**
     * Groups the magazines right after loading, so callers always get grouped data; a null data
     * field throws here.
     */
    @Override
    public LibraryCore loadDataFromNetwork() throws Exception {
        LibraryCore coreResult = getAuthorRest().a(getUrl(), LibraryCore.class);
        coreResult.getData().makeGroupMagazine();
        return coreResult;
    }


}
