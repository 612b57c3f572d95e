/*
 * Builds, but does not run, price requests for a list of product entries. Both methods wrap the
 * entries, the folder locale and the access token in a PaysbuyPriceRequest. They differ only in
 * the base URL and the path appended to it. Callers execute the returned request through a
 * SpiceManager.
 */
package melnevex.libv3.servicev4.price;

import android.net.Uri;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.List;

import melnevex.lib.request.ServiceUrls;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchRequestInfo;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchResponseResult;
import melnevex.libv3.servicev4.price.paysbuy.request.PaysbuyPriceRequest;

public class PriceService {

    @Deprecated
    public SpringAndroidSpiceRequest<PaysbuyPriceFetchResponseResult> requestPaysbuyPrice(List<PaysbuyPriceFetchRequestInfo> priceFetchRequestInfos,
                                                                    String folderLocale, String accessToken) {
        String paysbuyPriceUrl = Uri.parse(ServiceUrls.getPaysbuyUrl()).buildUpon()
                .appendPath("api")
                .appendPath("product")
                .appendPath("price")
                .build()
                .toString();

        return new PaysbuyPriceRequest(paysbuyPriceUrl, folderLocale, accessToken, priceFetchRequestInfos);
    }

    public SpringAndroidSpiceRequest<PaysbuyPriceFetchResponseResult> requestItemsPrice(List<PaysbuyPriceFetchRequestInfo> priceFetchRequestInfos,
                                                                    String folderLocale, String accessToken) {
        String paysbuyPriceUrl = Uri.parse(ServiceUrls.getPaymentCenterUrl()).buildUpon()
                .appendPath("payment")
                .appendPath("products")
                .appendPath("price")
                .appendPath("request")
                .build()
                .toString();

        return new PaysbuyPriceRequest(paysbuyPriceUrl, folderLocale, accessToken, priceFetchRequestInfos);
    }
}
