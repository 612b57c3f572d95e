/*
 * Fetches related-book widgets for one book code by posting the start, length, code and token
 * context, and returns the reply as a ListBookRelateResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.UserManager;

public class ObDetailBookRelatedRequest extends BaseMelnevexRequest<ListBookRelateResult> {

    private String mBookCode;
    private int mStart, mLength;

    public ObDetailBookRelatedRequest(String url, String tag,String bookCode,int start,int length) {
        super(url, ListBookRelateResult.class, tag);
        // Token version 2 and the access token are set at construction. The token is read from the
        // current session at that moment, not when loadDataFromNetwork runs, so a later token
        // change is not seen by this instance.
        setTokenVersion(2);
        mStart = start;
        mLength = length;
        mBookCode = bookCode;
        setAuthorzieToken(UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
    }



    @Override
    public ListBookRelateResult loadDataFromNetwork() throws Exception {
        Map<String, Object> param = new HashMap<>();
        param.put("tokenContext", ObServiceContext.getInstance().getDataTokenContext());
        param.put("start", mStart);
        param.put("length", mLength);
        param.put("bookCode", mBookCode);
        return getCustomHeaderRest().postForObject(getUrl(), param, ListBookRelateResult.class);
    }

}
