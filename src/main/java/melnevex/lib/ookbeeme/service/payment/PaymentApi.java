/*
 * Builds payment service requests by joining the payment base URL with vendor, app, country and
 * product path segments, then wrapping the URL in a request object. Each method only assembles a
 * URL and constructs a request; the fetch happens later, when that request is run. Price lookups
 * return PurchasableItemPriceRequest, item listings return PurchasableItemsRequest or
 * PurchasableItemsTask, and card lookups return RegisteredCreditCardRequest.
 */
package melnevex.lib.ookbeeme.service.payment;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.ookbeeme.service.ApiClientBase;
import melnevex.lib.ookbeeme.service.ais.PurchasableItemsTask;
import melnevex.lib.v3.config.MelnevexConfig;

public class PaymentApi extends ApiClientBase {
    private static final String registeredCardRequestName = "requestRegisteredCreditCard";

    private static final String creditCardSegment = "creditCard";
    private static final String samsungIdSegment = "samsungId";
    private static final String userSegment = "user";

    /**
     * The PlanCode constants below repeat three of these strings (prem.1m, full.1m, back.1m), so
     * matching a code by value cannot tell which group it came from.
     */
    public static final String backOneMonthCode = "back.1m";
    public static final String fullOneMonthCode = "full.1m";
    public static final String premOneMonthCode = "prem.1m";
    public static final String backOneYearCode = "back.1y";
    public static final String fullOneYearCode = "full.1y";
    public static final String premOneYearCode = "prem.1y";

    public static final String meAisPremOneMonthArCode = "me-ais.dc.prem.1m.ar";
    public static final String meAisPremOneWeekArCode = "me-ais.dc.prem.1w.ar";
    public static final String meAisFullOneMonthArCode = "me-ais.dc.full.1m.ar";
    public static final String meAisFullOneWeekArCode = "me-ais.dc.full.1w.ar";
    public static final String meAisBackOneMonthArCode = "me-ais.dc.back.1m.ar";
    public static final String meAisBackOneWeekArCode = "me-ais.dc.back.1w.ar";
    public static final String premMonthPlanCode = "prem.1m";
    public static final String premWeekPlanCode = "prem.1w";
    public static final String fullMonthPlanCode = "full.1m";
    public static final String fullWeekPlanCode = "full.1w";
    public static final String backMonthPlanCode = "back.1m";
    public static final String backWeekPlanCode = "back.1w";

    /**
     * Vendor key value that callers can pass as vendorKey to the URL builders.
     */
    public static final String meVendorKey = "me";

    private static final String vendorSegment = "vendor";
    private static final String appSegment = "app";
    private static final String paymentSegment = "payment";

    private static final String purchaseSegment = "purchase";

    /**
     * The two default paths differ in case and plural, and getPurchasableItems uses
     * purchasableItems with no default suffix at all.
     */
    private static final String purchasableItemPath = "purchasableitem/default";
    private static final String purchasableItemsPath = "purchasableItems/default";
    private static final String productSegment = "product";


    public PaymentApi(String pymtBaseUrl, String authBaseUrl) {
        super(pymtBaseUrl, authBaseUrl);
    }

    /**
     * Get purchasableItems (prices)
     */
    public SpringAndroidSpiceRequest<PurchasableItemPriceResponse> getPurchasableItemPriceInCountry(String vendorKey, String productCode, String appCode, String countryCode) {
        // Only null drops the country segment; an empty countryCode still adds it and yields a
        // doubled slash. For vendor me, app A, product P and country TH the URL ends in
        // vendor/me/app/A/country/TH/product/P/purchasableitem/default.
        String url;
        if (countryCode == null) {
            // The base URL is joined to vendor with no separator, so it must already end in a
            // slash, as the dev URL below does.
            url = getPaymentBaseUrl() + vendorSegment + "/" + vendorKey + "/" + appSegment + "/" + appCode + "/" + productSegment + "/" + productCode + "/" + purchasableItemPath;
        } else {
            url = getPaymentBaseUrl() + vendorSegment + "/" + vendorKey +
                    "/" + appSegment + "/" + appCode +
                    "/country/" + countryCode +
                    "/" + productSegment + "/" + productCode +
                    "/" + purchasableItemPath;
        }

        return new PurchasableItemPriceRequest(url);
    }

    public SpringAndroidSpiceRequest<PurchasableItemPriceResponse> getPurchasableItemPriceByChannel(String vendorKey, String productCode, String paymentChannelCode) {
        // Reads the app code from MelnevexConfig at call time rather than from a parameter, and
        // puts paymentchannel/<code> between the product and the default item path.
        String url = getPaymentBaseUrl() + vendorSegment + "/" + vendorKey + "/" + appSegment + "/" + MelnevexConfig.getInstance().getAppcode() + "/" + productSegment + "/" + productCode + "/paymentchannel/" + paymentChannelCode + "/" + purchasableItemPath;
        return new PurchasableItemPriceRequest(url);
    }

    /*
        Get purchasable items by vendor, app and optional country code
     */
    public SpringAndroidSpiceRequest<melnevex.lib.ookbeeme.service.ais.PurchasableItemsResponse> getPurchasableItemsInCountry(String vendorKey, String appCode, String countryCode) {
        String url;
        if (countryCode == null) {
            // Same null-only country rule as the price lookup but with no product segment; the
            // reply is decoded through PurchasableItemsTask as the ais PurchasableItemsResponse.
            url = getPaymentBaseUrl() + vendorSegment + "/" + vendorKey + "/" + appSegment + "/" + appCode + "/" + purchasableItemsPath;
        } else {
            url = getPaymentBaseUrl() + vendorSegment + "/" + vendorKey + "/" + appSegment + "/" + appCode + "/country/" + countryCode + "/" + purchasableItemsPath;
        }

        return new PurchasableItemsTask(url);

    }

    public SpringAndroidSpiceRequest<PurchasableItemsResponse> getPurchasableItems(String vendorKey, String appKey) {
        // No "/default" suffix, and the response maps to PurchasableItemsResponse rather than
        // the ais PurchasableItemsResponse.
        String url = getPaymentBaseUrl() + vendorSegment + "/" + vendorKey + "/" + appSegment + "/" + appKey + "/purchasableItems";
        return new PurchasableItemsRequest(url);
    }

    // Uses a fixed development server instead of the configured base URL
    public SpringAndroidSpiceRequest<PurchasableItemsResponse> getPurchasableItemsDev(String vendorKey, String appKey) {
        // The base URL is hard-coded here, so the payment base given to the constructor is not
        // used; the rest of the path matches getPurchasableItems.
        String pymt_dev_business = "http://payments-test.example/";
        String url = pymt_dev_business + vendorSegment + "/" + vendorKey + "/" + appSegment + "/" + appKey + "/purchasableItems";
        return new PurchasableItemsRequest(url);
    }

    public SpringAndroidSpiceRequest<CreditCardResponseEnvelope> getRegisteredCreditCardRequest(String vendorKey, String appCode, String samsungId, String userId, String countryCode) {

        // Unlike the other builders, vendorKey follows the base URL directly with no vendor
        // segment, and every argument is joined as is, so a null becomes the text null in the
        // path.
        String url = getPaymentBaseUrl() + vendorKey + "/app/" + appCode + "/country/" + countryCode + "/" + creditCardSegment + "/" + samsungIdSegment + "/" + samsungId + "/" + userSegment + "/" + userId + "/" + registeredCardRequestName;

        return new RegisteredCreditCardRequest(url);
    }

}
