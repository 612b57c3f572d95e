/*
 * Sends a counter-service payment order. The constructor stores the account, amount, redirect URL
 * and items. loadDataFromNetwork, run by the request manager, builds a JSON map that adds appCode
 * from the base class's session and POSTs it to the stored URL, deserialising the reply as
 * PaymentResultCore. Items are flattened into string-only maps before sending.
 */
package melnevex.libv3.service.shop.payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.PayItemInfo;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class PaymentCounterService711Request extends BaseMelnevexRequest<PaymentResultCore> {

    /**
     * The caller's list is kept by reference, so changes made to it before execution appear in the
     * body. It has to be non-null, or the loop in convertToArrayHashmap throws a
     * NullPointerException when the request runs.
     */
    private List<PayItemInfo> _listpayItem = null;

    private String _accountName;
    private double _amount;
    private String _callbackUrl;

    public PaymentCounterService711Request(String url, String session, String acctName, double amount, String callbackUrl, List<PayItemInfo> listpayItem) {
        super(url, PaymentResultCore.class, session);
        _accountName = acctName;
        _amount = amount;
        _callbackUrl = callbackUrl;
        _listpayItem = listpayItem;
    }

    @Override
    public PaymentResultCore loadDataFromNetwork() throws Exception {
        Map<String, Object> postToMap = new HashMap<>();
        postToMap.put("accountName", _accountName);
        postToMap.put("amount", _amount);
        postToMap.put("items", convertToArrayHashmap(_listpayItem));
        postToMap.put("appCode", getAppcode());
        postToMap.put("redirectUrl", _callbackUrl);
        // The empty varargs array means the URL has no template variables to expand.
        return getCustomHeaderRest().postForObject(getUrl(), postToMap, PaymentResultCore.class, new Object[0]);
    }

    /**
     * Every item value becomes a string, so an issue count of 3 is sent as "3". The count goes
     * under the key "unit", whereas the other requests here use "issueCount".
     */
    private ArrayList<HashMap<String, String>> convertToArrayHashmap(List<PayItemInfo> listpayItem) {
        ArrayList<HashMap<String, String>> listMap = new ArrayList<>();
        for (PayItemInfo payItemInfo : listpayItem) {
            final HashMap<String, String> mapStr = new HashMap<>();
            mapStr.put("code", payItemInfo.getPurchaseCode());
            mapStr.put("unit", String.valueOf(payItemInfo.getIssueCount()));
            mapStr.put("productType", payItemInfo.getProductType());
            listMap.add(mapStr);
        }
        return listMap;
    }

}
