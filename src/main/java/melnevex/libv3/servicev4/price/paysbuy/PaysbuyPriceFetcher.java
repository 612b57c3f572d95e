/*
 * Fills in prices for shop items that arrive without one, changing the items in place. Callers
 * chain with(spiceManager).init(items, onFinish).start(), and init must come before start, because
 * start reads the fields init sets. The items are mapped to request entries and one price request
 * is executed. Its response becomes a map keyed by product code, which is then matched against
 * each item's product id. Matched items get a price label and a price. Unmatched items get "Coming
 * soon" and a follow-up bundle parent-code request. The finish action runs once after the loop,
 * and again for each bundle request that returns a value.
 */
package melnevex.libv3.servicev4.price.paysbuy;

import android.text.TextUtils;

import com.arasthel.asyncjob.AsyncJob.AsyncResultAction;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.libv3.R;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.price.PriceService;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchRequestInfo;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchResponseInfo;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchResponseResult;
import melnevex.libv3.servicev4.shop.ShopService;
import melnevex.libv3.servicev4.shop.checker.parentcodevalue.BundleCheckerRequest;
import melnevex.libv3.servicev4.shop.checker.parentcodevalue.json.BundleCheckerJson;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.shopitem.ShopItem;

public class PaysbuyPriceFetcher {

    /**
     * These strings are sent as the "type" field of each request entry.
     */
    private String producttype_subscription = "subscribe";
    private String producttype_book = "book";
    private String producttype_audio = "audio";
    private String producttype_skilllane = "skilllane";

    private AsyncResultAction<Void> mOnfinishBinding;
    private List<ShopItem> mNoPriceFeatureItemInfo;
    private ShopService shopApi;
    private PriceService priceApi;
    private SpiceManager mSpiceManager;

    private PaysbuyPriceFetcher(SpiceManager spiceManager) {
        shopApi = AlacarteClientService.INSTANCE.getShopApi();
        priceApi = AlacarteClientService.INSTANCE.getPriceApi();
        mSpiceManager = spiceManager;
    }

    public static PaysbuyPriceFetcher with(SpiceManager spiceManager) {
        return new PaysbuyPriceFetcher(spiceManager);
    }

    /**
     * Only the list reference is kept, so the caller's ShopItem objects are the ones updated
     * later.
     */
    public PaysbuyPriceFetcher init(List<ShopItem> itemsNoRealPrice, AsyncResultAction<Void> onFinishBinding) {
        mNoPriceFeatureItemInfo = itemsNoRealPrice;
        this.mOnfinishBinding = onFinishBinding;
        return this;
    }

    /**
     * Returns at once. Prices are bound later in the spice request callbacks.
     */
    public PaysbuyPriceFetcher start() {
        bindRealPrice(mNoPriceFeatureItemInfo, mOnfinishBinding);
        return this;
    }

    /**
     * Items whose content type is NONE are dropped. AUDIO maps to "audio", SKILLLANE to
     * "skilllane", and every other type to "book". For example, an audio item and a NONE item
     * produce a single entry of type "audio".
     */
    private List<PaysbuyPriceFetchRequestInfo> toPaysbuyRequestInfo(List<ShopItem> itemsNoRealPrice) {
        List<PaysbuyPriceFetchRequestInfo> priceFetchRequestInfos = new ArrayList<>();
        for (ShopItem itemInfo : itemsNoRealPrice) {
            ContentType contentType = itemInfo.getContentType();
            if (contentType == ContentType.NONE)
                continue;
            else if (contentType == ContentType.AUDIO)
                priceFetchRequestInfos.add(new PaysbuyPriceFetchRequestInfo(itemInfo.getProductId(),
                        producttype_audio,
                        itemInfo.getOtherPaymentMethodCode()));
            else if (contentType == ContentType.SKILLLANE)
                priceFetchRequestInfos.add(new PaysbuyPriceFetchRequestInfo(itemInfo.getProductId(),
                        producttype_skilllane,
                        itemInfo.getOtherPaymentMethodCode()));
            else
                priceFetchRequestInfos.add(new PaysbuyPriceFetchRequestInfo(itemInfo.getProductId(),
                        producttype_book,
                        itemInfo.getOtherPaymentMethodCode()));
        }
        return priceFetchRequestInfos;
    }

    /**
     * The access token is read from the current session when the request is built.
     */
    private void getPriceInfo(List<ShopItem> mNoPriceFeatureItemInfo, AsyncResultAction<androidx.collection.ArrayMap<String, PaysbuyPriceFetchResponseInfo>> resultAction) {
        // paysbuy fetch realprice
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<PaysbuyPriceFetchResponseResult> request = priceApi.requestItemsPrice(toPaysbuyRequestInfo(mNoPriceFeatureItemInfo),
                StorageManager.folderName,
                UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
        mSpiceManager.execute(request, new RequestListener<PaysbuyPriceFetchResponseResult>() {
            @Override
            public void onRequestSuccess(PaysbuyPriceFetchResponseResult result) {

                androidx.collection.ArrayMap<String, PaysbuyPriceFetchResponseInfo> resultMap = new androidx.collection.ArrayMap<>();
                // If two entries share a product code, the later one overwrites the earlier one in
                // the map.
                for (PaysbuyPriceFetchResponseInfo priceInfo : result.getData().getItems()) {
                    resultMap.put(priceInfo.getProductCode(), priceInfo);
                }
                resultAction.onResult(resultMap);
            }

            // On failure the result action gets an empty map, so every item is handled as having
            // no price and the finish action still runs.
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                resultAction.onResult(new androidx.collection.ArrayMap<String, PaysbuyPriceFetchResponseInfo>());
            }
        });
    }

    private void bindRealPrice(final List<ShopItem> mNoPriceFeatureItemInfo, final AsyncResultAction<Void> onfinishBinding) {
        getPriceInfo(mNoPriceFeatureItemInfo, new AsyncResultAction<androidx.collection.ArrayMap<String, PaysbuyPriceFetchResponseInfo>>() {
            @Override
            public void onResult(androidx.collection.ArrayMap<String, PaysbuyPriceFetchResponseInfo> realPriceMap) {
                for (ShopItem item : mNoPriceFeatureItemInfo) {
                    // The lookup uses the item's product id, so a match depends on the response
                    // productCode equalling the productId that was sent.
                    PaysbuyPriceFetchResponseInfo info = realPriceMap.get(item.getProductId());
                    if (info == null) {
                        item.setPriceLabel("Coming soon");
                        // The bundle request runs on its own, so the loop does not wait for it.
                        requestParentCode(onfinishBinding, item);
                        continue;
                    }
                    item.setPriceLabel(info.getPriceText());
                    item.setPrice(info.getPrice());
                }
                // Runs after every item is handled, even when none got a price, because failures
                // arrive here as an empty map.
                onfinishBinding.onResult(null);
            }
        });
    }

    private void requestParentCode(final AsyncResultAction<Void> onfinishBinding, final ShopItem itemInfo) {
        BundleCheckerRequest parentRequest = shopApi.requestBundleParentCode(StorageManager.folderName,
                itemInfo.getContentId(), UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
        mSpiceManager.execute(parentRequest, new RequestListener<BundleCheckerJson>() {
            @Override
            public void onRequestSuccess(BundleCheckerJson bundleCheckerJson) {
                // If the value is empty or the request fails, no callback is made and the item
                // keeps the "Coming soon" label.
                if (bundleCheckerJson != null && bundleCheckerJson.getData() != null
                        && !TextUtils.isEmpty(bundleCheckerJson.getData().getValue())) {
                    // The tag holds the bundle parent code, and the label switches to the bundle
                    // text from the shared activity's resources.
                    itemInfo.setTag(bundleCheckerJson.getData().getValue());
                    itemInfo.setPriceLabel(FragmentTabs.activity.getString(R.string.bundle_price_label));
                    onfinishBinding.onResult(null);
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }
}
