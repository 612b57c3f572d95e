/*
 * Claims a Smart payment when token and msisdn are already in the URL. The body carries only the
 * price and the purchased items, and the reply is read as SmartClaimCore. Each PayItemInfo is
 * turned into a map with purchaseCode, issueCount and productType, matching the transaction
 * request's item shape.
 */
package melnevex.libv3.service.shop.payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.PayItemInfo;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class SmartPaymentClaimWithAccessTokenRequest extends BaseMelnevexRequest<SmartClaimCore> {

    private double _amount;
    private List<PayItemInfo> _listpayItem;

    public SmartPaymentClaimWithAccessTokenRequest(String url, String session, double amount, List<PayItemInfo> listpayItem) {
        super(url, SmartClaimCore.class, session);
        _amount = amount;
        _listpayItem = listpayItem;
    }

    @Override
    public SmartClaimCore loadDataFromNetwork() throws Exception {
        Map<String, Object> postToMap = new HashMap<>();
        // The price goes out as a JSON number from the double field that the context fills from a
        // float.
        postToMap.put("price", _amount);
        List<Map<String, Object>> item = new ArrayList<>();
        // The list has to be non-null; a null list throws here when the request runs, and an empty
        // list sends an empty items array.
        for (PayItemInfo payItemInfo : _listpayItem) {
            item.add(makeItem(payItemInfo));
        }
        postToMap.put("items", item.toArray());
        return getCustomHeaderRest().postForObject(getUrl(), postToMap, SmartClaimCore.class, new Object[0]);
    }

    private Map<String, Object> makeItem(PayItemInfo payItemInfo) {
        HashMap<String, Object> item = new HashMap<>();
        item.put("purchaseCode", payItemInfo.getPurchaseCode());
        // issueCount stays an int, unlike the counter-service and iPay requests, which stringify
        // it.
        item.put("issueCount", payItemInfo.getIssueCount());
        item.put("productType", payItemInfo.getProductType());
        return item;
    }

}
