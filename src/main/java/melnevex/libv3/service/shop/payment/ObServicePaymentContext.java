/*
 * Builds the shop's payment requests without running them. Each method puts together an endpoint
 * URL, either from a fixed base or from a ServiceUrls lookup plus a fixed vendor path, and wraps
 * it with the caller's amount, redirect URL and items in a request object. That object's
 * loadDataFromNetwork does the POST when a RoboSpice manager executes it. All methods share the
 * singleton's appcode, which is passed as the session argument and is also spliced into most Smart
 * URLs. The Smart methods cover three steps: starting a transaction, exchanging an authorize code
 * for a token, and claiming with that token.
 */
package melnevex.libv3.service.shop.payment;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;

import java.util.List;

import melnevex.lib.config.StorageManager;
import melnevex.lib.data.PayItemInfo;
import melnevex.lib.request.ServiceUrls;

public class ObServicePaymentContext {

    private static final String ACTION_CREDIT = "PayWithDragonWayCreditCard";
    private static final String ACTION_DAGONPAY = "paywithdragonpay";
    private static final String ACTION_REQUEST_ACCESSTOKEN = "accessTokenRequest";

    public static final String primaryUrlDragonCreditCardPayment = "https://pymt-dragonpay.example/payment/creditcard/request/";
    public static final String primaryUrlDragonOtherPayment = "https://pymt-dragonpay.example/payment/other/request/";
    public static final String primaryUrlDragonPaypalPayment = "https://pymt-dragonpay.example/payment/paypal/request/";
    public static final String primaryUrlNganLuong = "https://pymt-nganloung.example/vn/payment/nganloung/request";

    public static final String primarySmartUrl = "https://pymt-smart-ph.example/payment/";

    public static final String primaryUrlMalaysiaIpay = "https://pymt-ipay88.example/";

    /**
     * INSTANCE is created during class initialisation, so appcode is read from
     * StorageManager.folderName once, at that moment, and later changes to folderName are not seen
     * by methods that use appcode.
     */
    public static ObServicePaymentContext INSTANCE = new ObServicePaymentContext();
    /**
     * Handed to each request as its session, which the request classes send back as appCode via
     * getAppcode(), and used as the app segment in the Smart one-time and claim URLs.
     */
    private String appcode = StorageManager.folderName;

    public static ObServicePaymentContext getInstance() {
        return INSTANCE;
    }

    /**
     * Posts to urlPayment exactly as given. The float amount is widened to the request's double
     * field, so for example 9.99f is stored and serialised as 9.989999771118164, not 9.99.
     */
    public SpringAndroidSpiceRequest<PaymentResultCore> requestPaymentShoppingCart(String urlPayment, String accountName, String userId, float amount, String callbackUrl, List<PayItemInfo> itemList, String shareUrl) {
        return new PaymentJsonRequest(urlPayment, appcode, accountName, amount, callbackUrl, itemList);
    }

    public SpringAndroidSpiceRequest<PaymentResultCore> requestPaymentCounterService711ShoppingCart(String accountName, float amount, String callbackUrl, List<PayItemInfo> itemList) {
        // The path is appended with no separator, so the ServiceUrls counter-service base has to
        // end with a slash for the URL to be well formed.
        final String url = ServiceUrls.getCounterServiceUrl() + "payment/vendor/examplevendor/request";
        return new PaymentCounterService711Request(url, appcode, accountName, amount, callbackUrl, itemList);
    }

    public SpiceRequest<iPayPaymentCore> requestPaymentWithIpay(String session,
                                                       String userId,
                                                       String accessToken,
                                                       String redirectUrl,
                                                       String decimalPrice,
                                                       List<PayItemInfo> listItem) {
        // This local variable shadows the class constant of the same name. session and userId are
        // inserted unencoded as path segments, so session "abc" and userId "42" give a path ending
        // in "payment/app/abc/user/42/request".
        final String primaryUrlMalaysiaIpay = "https://pymt-ipay88.example/payment/app/" +
                session +
                "/user/" +
                userId +
                "/request";
        // decimalPrice stays a string all the way into the body, so the amount is sent as text
        // such as "10.50" and keeps the caller's formatting.
        return new iPayPaymentRequest(session, primaryUrlMalaysiaIpay, accessToken, redirectUrl, decimalPrice, listItem);
    }

    public SpiceRequest<MolPaymentCore> requestPaymentWithMol(String session,
                                                     String accessToken,
                                                     String redirectUrl,
                                                     String decimalPrice,
                                                     List<PayItemInfo> listItem,
                                                     String country,
                                                     String paymentMethod,
                                                     String currencyCode) {
        // The MOL and 123 builders share MolPaymentRequest and its result type and differ only in
        // which ServiceUrls base they read, so a change to one request shape affects both.
        final String url = ServiceUrls.getMolpayUrl() + "payment/vendor/examplevendor/request";
        return new MolPaymentRequest(session, url, accessToken, redirectUrl, decimalPrice, listItem, country, paymentMethod, currencyCode);
    }

    public SpiceRequest<MolPaymentCore> requestPaymentWith123(String session,
                                                     String accessToken,
                                                     String redirectUrl,
                                                     String decimalPrice,
                                                     List<PayItemInfo> listItem,
                                                     String country,
                                                     String paymentMethod,
                                                     String currencyCode) {
        // Same body as the MOL builder; only the base URL comes from ServiceUrls.get123Url().
        final String url = ServiceUrls.get123Url() + "payment/vendor/examplevendor/request";
        return new MolPaymentRequest(session, url, accessToken, redirectUrl, decimalPrice, listItem, country, paymentMethod, currencyCode);
    }

    public SpiceRequest<OMISEPaymentCore> requestPaymentOMISE(String description,
                                                     String userId,
                                                     String accessToken,
                                                     String redirectUrl,
                                                     String decimalPrice,
                                                     List<PayItemInfo> listItem) {
        // Follows the MOL pattern: a ServiceUrls base followed by the fixed vendor path.
        final String url = ServiceUrls.getOmiseUrl() + "payment/vendor/examplevendor/request";
        return new OMISEPaymentRequest(description, url, accessToken, redirectUrl, decimalPrice, listItem);
    }

    public SpringAndroidSpiceRequest<SmartPaymentTransactionCore> requestPaymentRegularShoppingCart(String urlPayment, String pmsId, float amount, String callbackUrl, List<PayItemInfo> itemList) {
        // This reads StorageManager.folderName at call time, while the one-time variant uses the
        // cached appcode; the two agree unless folderName changes after startup. With pmsId "p1"
        // and urlPayment "m1", the URL ends in
        // "app/<folder>/user/p1/m1/regular/authorizeUriRequest".
        final String primarySmartUrlRegularPayment = primarySmartUrl + "app/" + StorageManager.folderName + "/user/" + pmsId + "/" + urlPayment +
                "/regular/authorizeUriRequest";
        return new SmartPaymentTransactionRequest(primarySmartUrlRegularPayment, appcode, amount, callbackUrl, itemList);
    }

    public SpringAndroidSpiceRequest<SmartPaymentTransactionCore> requestPaymentOneTimeClickShoppingCart(String urlPayment, String pmsId, float amount, String callbackUrl, List<PayItemInfo> itemList) {
        // Identical to the regular variant except for the "onetime" segment and the source of the
        // app segment.
        final String primarySmartUrlQuickPayment = primarySmartUrl + "app/" + appcode + "/user/" + pmsId + "/" + urlPayment +
                "/onetime/authorizeUriRequest";
        return new SmartPaymentTransactionRequest(primarySmartUrlQuickPayment, appcode, amount, callbackUrl, itemList);
    }

    public SpringAndroidSpiceRequest<SmartPaymentAccessTokenCore> requestAccessToken(String authorizeCode, String transactionId) {
        // The token exchange URL has no app or user segment; the app is identified only through
        // the session passed to the request.
        final String primarySmartUrlAccessToken = primarySmartUrl + ACTION_REQUEST_ACCESSTOKEN;
        return new SmartPaymentAccessTokenRequest(primarySmartUrlAccessToken, appcode, authorizeCode, transactionId);
    }

    public SpringAndroidSpiceRequest<SmartClaimCore> requestSmartClaim(String pmsId, String token, String transactionId) {
        // pmsId travels in the path, while token and transactionId go in the POST body built by
        // SmartPaymentClaimRequest.
        final String primarySmartUrlClaim = primarySmartUrl + "app/" + appcode + "/user/" + pmsId + "/claim";
        return new SmartPaymentClaimRequest(primarySmartUrlClaim, appcode, token, transactionId);
    }

    public SpringAndroidSpiceRequest<SmartClaimCore> requestSmartClaimWithAccessToken(String pmsId, String token, String msisdn, float amount, List<PayItemInfo> listItem) {
        // Here token and msisdn are placed in the URL path, not in the body, which carries only
        // price and items; both are inserted unencoded.
        final String primarySmartUrlClaim = primarySmartUrl + "app/" + appcode + "/user/" + pmsId + "/msisdn/" + msisdn + "/token/" + token + "/claim";
        return new SmartPaymentClaimWithAccessTokenRequest(primarySmartUrlClaim, appcode, amount, listItem);
    }


}
