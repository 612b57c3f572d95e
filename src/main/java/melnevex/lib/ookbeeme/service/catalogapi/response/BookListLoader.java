/*
 * Fetches a book list from the address built from urlId and returns it as BookListResult.
 * loadDataFromNetwork only delegates to fetchBookList, whose class matches the one passed to
 * super.
 */
package melnevex.lib.ookbeeme.service.catalogapi.response;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class BookListLoader extends MelnevexSpiceRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchBookList();
    }

    public BookListLoader(String urlId) {
        super(urlId, BookListResult.class);
    }

    public BookListResult fetchBookList() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), BookListResult.class, new Object[0]);
    }
}
