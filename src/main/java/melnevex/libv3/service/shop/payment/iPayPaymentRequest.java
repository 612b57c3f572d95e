/*
 * Creates an iPay payment. The constructor sets token version 2 and the caller's access token, and
 * copies the item list. loadDataFromNetwork POSTs the decimal amount string, redirect URL and
 * string-valued item maps to the URL built by the payment context, reading the reply as
 * iPayPaymentCore.
 */
package melnevex.libv3.service.shop.payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.PayItemInfo;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class iPayPaymentRequest extends BaseMelnevexRequest<iPayPaymentCore> {

    private String redirectUrl;
    private String decimalPrice;
    private List<PayItemInfo> listItem;
    /**
     * This holds the same URL that was passed to super; loadDataFromNetwork posts to this field,
     * not to getUrl().
     */
    private String url;

    public iPayPaymentRequest(String session, String url, String token, String redirectUrl, String decimalPrice, List<PayItemInfo> listItem) {
        super(url, iPayPaymentCore.class, session);
        setAuthorzieToken(token);
        setTokenVersion(2);
        this.redirectUrl = redirectUrl;
        this.decimalPrice = decimalPrice;
        // Copying here means later changes to the caller's list do not affect the request, but a
        // null list throws at construction, not at execution.
        this.listItem = new ArrayList<>(listItem);
        this.url = url;
    }

    @Override
    public iPayPaymentCore loadDataFromNetwork() throws Exception {
        Map<String, Object> postToMap = new HashMap<>();
        postToMap.put("amount", decimalPrice);
        postToMap.put("redirectUrl", redirectUrl);
        postToMap.put("items", convertToArrayHashmap(listItem));
        return getCustomHeaderRest().postForObject(url, postToMap, iPayPaymentCore.class, new Object[0]);
    }

    /**
     * Every item value is a string, so issueCount 2 is sent as "2". Unlike the counter-service
     * request, the count key here is issueCount.
     */
    private ArrayList<HashMap<String, String>> convertToArrayHashmap(List<PayItemInfo> listpayItem) {
        ArrayList<HashMap<String, String>> listMap = new ArrayList<>();
        for (PayItemInfo payItemInfo : listpayItem) {
            final HashMap<String, String> mapStr = new HashMap<>();
            mapStr.put("code", payItemInfo.getPurchaseCode());
            mapStr.put("issueCount", String.valueOf(payItemInfo.getIssueCount()));
            mapStr.put("productType", payItemInfo.getProductType());
            listMap.add(mapStr);
        }
        return listMap;
    }
}
