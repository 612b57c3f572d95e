/*
 * Lists a user's library items by issuing a GET through fetchItems; the reply is decoded into
 * LibraryItemsResponse.
 */
package app.library.item;

import app.evtetix.BaseRequest;

public class LibraryItemsRequest extends BaseRequest<LibraryItemsResponse> {

    public LibraryItemsRequest(String url) {
        super(url, LibraryItemsResponse.class);
    }

    @Override
    public LibraryItemsResponse loadDataFromNetwork() throws Exception {
       return fetchItems();
    }

    public LibraryItemsResponse fetchItems() throws Exception {
        return createRestTemplate().getForObject(getUrl(), LibraryItemsResponse.class);
    }

}
