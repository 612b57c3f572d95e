package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.request.model.PurchaseFlow;

/**
 * Typed wrapper that fixes the purchase flow's payload to ListGetMagazineLibrary.
 */
public class GetMagazineLibraryCore extends PurchaseFlow<ListGetMagazineLibrary> {

    public GetMagazineLibraryCore() {

    }

}
