/*
 * POSTs to the borrow-extend URL and reads the reply as a BorrowExtendResponse; the body is an
 * empty map, so the server gets an empty JSON object and the item is identified only by the path.
 */
package app.evtetix.api;

import java.util.HashMap;
import java.util.Map;

import app.evtetix.BaseRequest;

public class BorrowExtendRequest  extends BaseRequest {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return execute();
    }

    public BorrowExtendRequest(String url) {
        super(url, BorrowExtendResponse.class);
    }

    public BorrowExtendResponse execute() throws Exception {
        Map<String, Object> paramsMap = new HashMap<>();

        return createRestTemplate().postForObject(getUrl(), paramsMap, BorrowExtendResponse.class);
    }
}
