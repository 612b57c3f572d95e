package melnevex.libv3.service.shop.payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.PayItemInfo;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

/**
 * Asks the wallet payment server (MOLPay, 2C2P 123) for a payment page for the cart's items, in the
 * given country, payment method and currency.
 */
public class MolPaymentRequest extends BaseMelnevexRequest<MolPaymentCore> {

    private final String redirectUrl;
    private final String decimalPrice;
    private final List<PayItemInfo> listItem;
    private final String country;
    private final String paymentMethod;
    private final String currencyCode;

    public MolPaymentRequest(String session, String url, String token, String redirectUrl, String decimalPrice,
                             List<PayItemInfo> listItem, String country, String paymentMethod, String currencyCode) {
        super(url, MolPaymentCore.class, session);
        setAuthorzieToken(token);
        setTokenVersion(2);
        this.redirectUrl = redirectUrl;
        this.decimalPrice = decimalPrice;
        this.listItem = new ArrayList<>(listItem);
        this.country = country;
        this.paymentMethod = paymentMethod;
        this.currencyCode = currencyCode;
    }

    @Override
    public MolPaymentCore loadDataFromNetwork() throws Exception {
        Map<String, Object> postToMap = new HashMap<>();
        postToMap.put("amount", decimalPrice);
        postToMap.put("redirectUrl", redirectUrl);
        postToMap.put("country", country);
        postToMap.put("paymentMethod", paymentMethod);
        postToMap.put("currencyCode", currencyCode);
        postToMap.put("items", convertToArrayHashmap(listItem));
        return getCustomHeaderRest().postForObject(getUrl(), postToMap, MolPaymentCore.class);
    }

    /**
     * Each item as the payment server reads it: purchase code, issue count and product type.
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
