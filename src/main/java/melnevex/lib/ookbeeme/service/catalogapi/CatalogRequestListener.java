/*
 * Receives catalog request results. On success it casts the result to CatalogResponse and passes
 * it to handleCatalog, an empty method that subclasses can override. Failures are ignored.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class CatalogRequestListener implements RequestListener {

    @Override
    public void onRequestSuccess(Object o) {
        handleCatalog((CatalogResponse) o);
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {

    }

    public void handleCatalog(CatalogResponse catalog) {

    }

}
