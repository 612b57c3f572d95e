/*
 * A single shared holder, built as an enum singleton, for the purchase-options, shop and price
 * service objects. All three are created when the enum is first used. Each getter rebuilds its
 * service only if the field is null, so every caller normally gets the same instance.
 */
package melnevex.libv3.servicev4;

import melnevex.libv3.servicev4.price.PriceService;
import melnevex.libv3.servicev4.purchase.PurchaseOptionsService;
import melnevex.libv3.servicev4.shop.ShopService;

public enum AlacarteClientService {
    INSTANCE;

    private PurchaseOptionsService mPurchaseOptionsApi;
    private ShopService mShopApi;
    private PriceService mPriceApi;

    AlacarteClientService() {
        mPurchaseOptionsApi = new PurchaseOptionsService();
        mShopApi = new ShopService();
        mPriceApi= new PriceService();
    }

    public PurchaseOptionsService getPurchaseApi() {
        if (mPurchaseOptionsApi == null)
            mPurchaseOptionsApi = new PurchaseOptionsService();
        return mPurchaseOptionsApi;
    }

    public ShopService getShopApi() {
        if (mShopApi == null)
            mShopApi = new ShopService();
        return mShopApi;
    }

    public PriceService getPriceApi() {
        if (mPriceApi == null)
            mPriceApi = new PriceService();
        return mPriceApi;
    }
}
