/*
 * Response type that fixes the ApiResponse payload to CollectionLibraryListInfos.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class CollectionLibraryCore extends ApiResponse<CollectionLibraryListInfos> {

    public CollectionLibraryCore() {

    }

}
