/*
 * Fetches audio product prices from a web price API and turns them into shop PriceInfo objects for
 * the caller's callback. fetchAudioPrices builds a spice request that POSTs the product ID list
 * and hands it to the shared SpiceManager. On success the listener walks the returned price list,
 * ranks each entry's currency with getCurrencyIndex, and then calls onSuccess once with the whole
 * list. A failure reported by the spice layer goes to onError instead.
 */
package melnevex.libv3.service.audio;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import melnevex.lib.request.ServiceUrls;
import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;
import melnevex.lib.ookbeeme.service.payment.PriceInfo2;
import melnevex.lib.ookbeeme.service.payment.ProductPriceList;
import melnevex.lib.ookbeeme.service.payment.ProductPriceListResponse;
import melnevex.libv3.service.shop.PriceInfo;

@Deprecated
public class AudioPriceService {
    /**
     * Appended to the audio API base path to form the endpoint, giving the Paysbuy base URL
     * followed by /api/audio/GetAudioPrice.
     */
    static private final String PRICE_API_NAME = "GetAudioPrice";

    private Context context;
    private SpiceManager spiceService;

    /**
     * Gets onSuccess with the converted list, or onError when the spice request fails.
     */
    public interface AudioPriceCallback {
        public void onSuccess(ArrayList<PriceInfo> priceList);

        public void onError();
    }

    public AudioPriceService(Context context, SpiceManager spiceService) {
        this.context = context;
        this.spiceService = spiceService;
    }

    public void fetchAudioPrices(final ArrayList<String> productIds, final AudioPriceCallback callback) {
        // Filled by the listener and passed to onSuccess; a fresh list is made on each call, so
        // separate fetches do not share results.
        final ArrayList<PriceInfo> prices = new ArrayList();
        final String url = ServiceUrls.getPaysbuyUrl() + "/api/audio/";
        final String api = url + PRICE_API_NAME;

        MelnevexSpiceRequest req = new MelnevexSpiceRequest(api, ProductPriceListResponse.class) {
            @Override
            public Object loadDataFromNetwork() throws Exception {
                return requestPrices();
            }

            public ProductPriceListResponse requestPrices() throws Exception {
                Map<String, Object> vars = new HashMap();
                // The IDs go as an array under the ProductIds key of the request body; an empty
                // list sends an empty array.
                vars.put("ProductIds", productIds.toArray());
                // POSTs the map as the request body and reads the reply as
                // ProductPriceListResponse.
                return (ProductPriceListResponse)getCustomHeaderRest().postForObject(getUrl(), vars, ProductPriceListResponse.class, new Object[0]);
            }
        };
        spiceService.execute(req, new RequestListener(){
            public void onRequestSuccess(Object result) {
                ProductPriceListResponse resPrice = (ProductPriceListResponse)result;
                parsePrices(resPrice);
            }

            public void onRequestFailure(SpiceException spiceException) {
                callback.onError();
            }

            public void parsePrices(ProductPriceListResponse resPrice) {
                ProductPriceList data = (ProductPriceList) resPrice.getData();
                Iterator iterator = data.getList().iterator();

                while(iterator.hasNext()) {
                    PriceInfo2 priceInfo = (PriceInfo2)iterator.next();
                    // Display rank of the entry's currency, for example USD gives 1; a currency
                    // not listed gives -1.
                    int displayOrder = getCurrencyIndex(priceInfo.getCurrencyCode());
                    // Only the product code, display order, price, price text and purchase code
                    // come from the response; the ID, in-app ID, flag, channel and trailing zero
                    // are fixed values.
                    PriceInfo price = new PriceInfo(priceInfo.getProductCode(), displayOrder, "id", "inappId", false, "WEB_TH", priceInfo.getPrice(), priceInfo.getPriceText(), priceInfo.getPurchaseCode(), 0);
                    prices.add(price);
                }

                // Called once, after all entries are converted; an empty response list yields
                // onSuccess with an empty list.
                callback.onSuccess(prices);
            }
        });
    }

    /**
     * Maps a currency code to a fixed display order: THB 0, USD 1, EUR 2, VND 3, PHP 4, anything
     * else -1. Matching is case-sensitive, so "usd" gives -1, and the code must be non-null
     * because switching on a null String throws NullPointerException.
     */
    private int getCurrencyIndex(String currency) {
        int displayOrder = -1;
        switch(currency) {
            case "THB":
                displayOrder = 0;
                break;
            case "USD":
                displayOrder = 1;
                break;
            case "EUR":
                displayOrder = 2;
                break;
            case "VND":
                displayOrder = 3;
                break;
            case "PHP":
                displayOrder = 4;
        }
        return displayOrder;
    }

    // =============================================================================================
    // ====================================== DUMMY =================================================
    // =============================================================================================
    private ArrayList<PriceInfo> buildFakePrices(ArrayList<String> productIds, ArrayList<PriceInfo> prices) {
        // Makes one placeholder price per product ID: nextInt(500) gives a whole number from 0 to
        // 499, so n = 120 yields price 120.0 and text "120 Bath".
        Random rn = new Random();
        int maximum = 500 + 0;

        for (String productId : productIds) {
            int n = rn.nextInt(maximum);
            double price = (double) n;
            String priceText = "" + (int) price + " Bath";
            int len = 8;
            // Eight random bytes become the purchase code through the platform default charset, so
            // the string can hold replacement characters.
            byte[] data = new byte[len];
            rn.nextBytes(data);
            String product_code = new String(data);
            PriceInfo priceInfo = new PriceInfo(productId, 1, "id", "inappId", true, "paysbuy", price, priceText, product_code, 0);
            prices.add(priceInfo);
        }
        return prices;
    }
}
