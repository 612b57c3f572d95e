/*
 * Builds carrier billing request objects. The constructor fixes four base URLs from the app code.
 * Each method appends an msisdn and an action segment, then wraps the URL in a task that makes the
 * network call when a spice manager runs it. Direct charging and F1 share the otpRequest and
 * otpClaim segments but use different bases. The CDG claim and the F1 claim take an AuthToken,
 * which their tasks use to derive the recipient.
 */
package melnevex.lib.ookbeeme.service.ais;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.v3.config.MelnevexConfig;

public class OtpApi {

    private static final String PATH_OTP_REQUEST = "otpRequest";
    private static final String PATH_OTP_CLAIM = "otpClaim";

    //for cdg
    private static final String PATH_CLAIM = "claim";
    //for cdg end

    //for f1
    private static final String PATH_TRANS_REQUEST = "transRequest";
    //for f1 end

    private String directChargingUrl;

    /**
     * Unlike the other bases, this URL takes no msisdn and is used whole by getPurchasableItems.
     */
    private String purchasableItemsUrl;
    private String cdgUrl;
    private String f1Url;

    /**
     * The app code is read once here, so URLs keep the value MelnevexConfig held when this object
     * was built.
     */
    public OtpApi(){
        directChargingUrl = "https://billing.example/"
            + "app/" + MelnevexConfig.getInstance().getAppcode() + "/directCharging/msisdn/";
        purchasableItemsUrl = "https://billing.example/"
            + "ais/directCharging/vendor/me/app/" + MelnevexConfig.getInstance().getAppcode() +
            "/purchasableItems";

        //for cdg
        cdgUrl = "https://billing.example/"
            + "ais/cdg/app/" + MelnevexConfig.getInstance().getAppcode() + "/msisdn/";
        //for cdg end

        f1Url = "https://carrier.example/"
            + "ais/f1/app/" + MelnevexConfig.getInstance().getAppcode() + "/msisdn/";
    }

    public SpringAndroidSpiceRequest<OtpRequestResponse> requestOtp(String msisdn) {
        // With msisdn M the URL ends in msisdn/M/otpRequest. The msisdn is concatenated without
        // encoding, so it must already be URL-safe.
        String url = directChargingUrl + msisdn + "/" + PATH_OTP_REQUEST;
        return new OtpRequestTask(url);
    }

    public SpringAndroidSpiceRequest<StatusResponse> claimOtp(String recipient, String msisdn, String purchaseCode, String transactionId, String otp) {
        String url = directChargingUrl + msisdn + "/" + PATH_OTP_CLAIM;
        // The recipient, not the msisdn, goes into the body. Arguments are passed in
        // OtpClaimTask's constructor order, which takes transactionId before purchaseCode, unlike
        // this method's own parameter order.
        return new OtpClaimTask(url, recipient, transactionId, purchaseCode, otp);
    }

    public SpringAndroidSpiceRequest<PurchasableItemsResponse> getPurchasableItems() {
        return new PurchasableItemsTask(purchasableItemsUrl);
    }

    public SpringAndroidSpiceRequest<StatusResponse> claimCdgOtp(String msisdn, String otp, AuthToken authToken) {
        String url = cdgUrl + msisdn + "/" + PATH_CLAIM;
        return new ClaimTask(url, otp, authToken);
    }

    public SpringAndroidSpiceRequest<OtpRequestResponse> requestOtpF1(String msisdn) {
        // Uses the same otpRequest segment as requestOtp, but under the F1 base, and
        // F1OtpRequestTask sends it as a GET rather than a POST.
        String url = f1Url + msisdn + "/" + PATH_OTP_REQUEST;
        return new F1OtpRequestTask(url);
    }

    public SpringAndroidSpiceRequest<OtpVerifyResponse> claimOtpF1(String msisdn, String otp, String transactionId, AuthToken authToken) {
        String url = f1Url + msisdn + "/" + PATH_OTP_CLAIM;
        return new OtpVerifyTask(url, otp, transactionId, authToken);
    }

    public SpringAndroidSpiceRequest<OtpRequestResponse> transRequestF1(String msisdn) {
        String url = f1Url + msisdn + "/" + PATH_TRANS_REQUEST;
        // Returns an OtpRequestResponse like requestOtpF1, fetched by GET from the transRequest
        // segment.
        return new TransRequestTask(url);
    }
}
