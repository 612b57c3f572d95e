/*
 * Starts a Smart payment transaction and gets back an authorisation URI wrapped in
 * SmartPaymentTransactionCore. One constructor takes an item list and the other takes a single
 * item's code, count and product type. loadDataFromNetwork picks the item source by whether the
 * list is null. Either way, items are sent as maps with purchaseCode, issueCount and productType,
 * along with price and redirectUrl.
 */
package melnevex.libv3.service.shop.payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.PayItemInfo;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class SmartPaymentTransactionRequest extends BaseMelnevexRequest<SmartPaymentTransactionCore> {

    private List<PayItemInfo> _listpayItem = null;
    private String _code;
    private int _issueCount;
    private String _productType;

    private double _amount;
    private String _callbackUrl;

    /**
     * List form: the single-item fields stay at their defaults and are ignored, because the list
     * is non-null.
     */
    public SmartPaymentTransactionRequest(String url, String session, double price, String callbackUrl, List<PayItemInfo> listpayItem) {
        super(url, SmartPaymentTransactionCore.class, session);
        _amount = price;
        _callbackUrl = callbackUrl;
        _listpayItem = listpayItem;
    }

    /**
     * Single-item form: the list stays null, which makes loadDataFromNetwork take the makeItem()
     * branch.
     */
    public SmartPaymentTransactionRequest(String url, String session,
                                          String code,
                                          int issueCount,
                                          String productType,
                                          double price,
                                          String callbackUrl) {
        super(url, SmartPaymentTransactionCore.class, session);
        _code = code;
        _issueCount = issueCount;
        _productType = productType;
        _amount = price;
        _callbackUrl = callbackUrl;
    }

    @Override
    public SmartPaymentTransactionCore loadDataFromNetwork() throws Exception {
        Map<String, Object> postToMap = new HashMap<>();
        postToMap.put("price", _amount);
        // Choosing by null is what separates the two constructors, so passing a null list to the
        // first constructor falls back to the single-item fields at their defaults (null, 0,
        // null).
        if (_listpayItem == null) {
            List<Map<String, Object>> item = new ArrayList<>();
            item.add(makeItem());
            postToMap.put("items", item.toArray());
        } else {
            // Each PayItemInfo is converted by the overload below, so for example a count of 2 is
            // sent as the number 2.
            List<Map<String, Object>> item = new ArrayList<>();
            for (PayItemInfo payItemInfo : _listpayItem) {
                item.add(makeItem(payItemInfo));
            }
            postToMap.put("items", item.toArray());
        }
        postToMap.put("redirectUrl", _callbackUrl);
        return getCustomHeaderRest().postForObject(getUrl(), postToMap, SmartPaymentTransactionCore.class, new Object[0]);
    }

    /**
     * The two makeItem overloads must use the same keys, or the item shape would depend on which
     * constructor was used.
     */
    private Map<String, Object> makeItem() {
        HashMap<String, Object> item = new HashMap<>();
        item.put("purchaseCode", _code);
        item.put("issueCount", _issueCount);
        item.put("productType", _productType);
        return item;
    }

    private Map<String, Object> makeItem(PayItemInfo payItemInfo) {
        HashMap<String, Object> item = new HashMap<>();
        item.put("purchaseCode", payItemInfo.getPurchaseCode());
        item.put("issueCount", payItemInfo.getIssueCount());
        item.put("productType", payItemInfo.getProductType());
        return item;
    }

}
