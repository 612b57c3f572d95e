package melnevex.libv3.service.shop.payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.config.StorageManager;
import melnevex.lib.data.PayItemInfo;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

/**
 * Asks the card payment server (Omise) for a payment page for the cart's items.
 */
public class OMISEPaymentRequest extends BaseMelnevexRequest<OMISEPaymentCore> {

    private final String description;
    private final String redirectUrl;
    private final String decimalPrice;
    private final List<PayItemInfo> listItem;

    public OMISEPaymentRequest(String description, String url, String token, String redirectUrl,
                               String decimalPrice, List<PayItemInfo> listItem) {
        super(url, OMISEPaymentCore.class, StorageManager.folderName);
        setAuthorzieToken(token);
        setTokenVersion(2);
        this.description = description;
        this.redirectUrl = redirectUrl;
        this.decimalPrice = decimalPrice;
        this.listItem = new ArrayList<>(listItem);
    }

    @Override
    public OMISEPaymentCore loadDataFromNetwork() throws Exception {
        Map<String, Object> postToMap = new HashMap<>();
        postToMap.put("description", description);
        postToMap.put("amount", decimalPrice);
        postToMap.put("redirectUrl", redirectUrl);
        postToMap.put("items", convertToArrayHashmap(listItem));
        return getCustomHeaderRest().postForObject(getUrl(), postToMap, OMISEPaymentCore.class);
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
