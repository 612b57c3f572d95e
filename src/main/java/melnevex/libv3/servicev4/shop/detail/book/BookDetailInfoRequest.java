/*
 * Loads a BookDetailInfoResult over the network. The constructor records the URL, result type,
 * tag, access token and token version on the base request, and loadDataFromNetwork sends the GET
 * through the custom-header client.
 */
package melnevex.libv3.servicev4.shop.detail.book;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfoResult;

public class BookDetailInfoRequest extends BaseMelnevexRequest<BookDetailInfoResult> {

    public BookDetailInfoRequest(String urlString, String tag, String accessToken) {
        super(urlString, BookDetailInfoResult.class, tag);
        setAuthorzieToken(accessToken);
        setTokenVersion(2);
    }

    @Override
    public BookDetailInfoResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), BookDetailInfoResult.class);
    }
}
