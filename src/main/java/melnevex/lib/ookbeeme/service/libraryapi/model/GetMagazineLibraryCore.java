/*
 * Response type that fixes the ApiResponse payload to ListGetMagazineLibrary.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class GetMagazineLibraryCore extends ApiResponse<ListGetMagazineLibrary> {

    public GetMagazineLibraryCore() {

    }

}
