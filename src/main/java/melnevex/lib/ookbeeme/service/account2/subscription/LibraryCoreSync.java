package melnevex.lib.ookbeeme.service.account2.subscription;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryCore;

/**
 * Library core sync request. Reports true once the call has completed.
 *
 */
public class LibraryCoreSync extends AuthorizedService {
    public LibraryCoreSync(String apiUrl, AuthToken config) {

        super(Boolean.class, apiUrl, config);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        // Always reports Boolean.TRUE on success; a failed call surfaces as the thrown exception
        // instead of false.
        return sync();
    }

    public Boolean sync() throws Exception {
        // The parsed GetMagazineLibraryCore body is discarded; only completion of the call matters.
        getAuthorRest().delete(getUrl(), GetMagazineLibraryCore.class);
        return true;
    }
}
