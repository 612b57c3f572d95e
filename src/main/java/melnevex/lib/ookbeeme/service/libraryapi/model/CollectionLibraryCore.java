package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.request.model.PurchaseFlow;

/**
 * Typed wrapper that fixes the purchase flow's payload to CollectionLibraryListInfos; it adds no
 * behaviour of its own.
 */
public class CollectionLibraryCore extends PurchaseFlow<CollectionLibraryListInfos> {

    public CollectionLibraryCore() {

    }

}
