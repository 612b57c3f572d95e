/*
 * Sends a payment request for one account to a URL and returns the response as a
 * PaymentResultCore. The request body is a map of account name, amount, app code, redirect URL and
 * an items array. The items array is either a caller-supplied list or a single item built from a
 * code, issue count and product type, depending on which constructor was used.
 */
package melnevex.libv3.service.shop.payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.PayItemInfo;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class PaymentJsonRequest extends BaseMelnevexRequest<PaymentResultCore> {

    private List<PayItemInfo> _listpayItem = null;
    private String _accountName;
    private double _amount;
    private String _callbackUrl;
    private String _code;
    private int _issueCount;
    private String _productType;

    public PaymentJsonRequest(String url, String session, String acctName, double amount, String callbackUrl, List<PayItemInfo> listpayItem) {
        super(url, PaymentResultCore.class, session);
        _accountName = acctName;
        _amount = amount;
        _callbackUrl = callbackUrl;
        _listpayItem = listpayItem;
    }

    public PaymentJsonRequest(String url, String session, String acctName, double amount, String callbackUrl, String code, int issueCount, String productType) {
        // Passing a null list makes loadDataFromNetwork build a single item from the code, issue
        // count and product type set below.
        this(url, session, acctName, amount, callbackUrl, (List<PayItemInfo>) null);
        _code = code;
        _issueCount = issueCount;
        _productType = productType;
    }

    @Override
    public PaymentResultCore loadDataFromNetwork() throws Exception {
        Map<String, Object> postToMap = new HashMap<>();
        postToMap.put("accountName", _accountName);
        postToMap.put("amount", _amount);
        if (_listpayItem == null) {
            List<Map<String, Object>> item = new ArrayList<>();
            item.add(makeItem());
            // The items array always has exactly one map in this case.
            postToMap.put("items", item.toArray());
        } else {
            postToMap.put("items", _listpayItem.toArray());
        }
        postToMap.put("appCode", getAppcode());
        postToMap.put("redirectUrl", _callbackUrl);
        // The empty array means the URL has no template variables to fill, and any failure in the
        // post propagates to the caller.
        return getCustomHeaderRest().postForObject(getUrl(), postToMap, PaymentResultCore.class, new Object[0]);
    }


    /**
     * Fields left unset become null for the code and product type and 0 for the issue count.
     */
    private Map<String, Object> makeItem() {
        HashMap<String, Object> item = new HashMap<>();
        item.put("code", _code);
        item.put("issueCount", _issueCount);
        item.put("productType", _productType);
        return item;
    }

}
