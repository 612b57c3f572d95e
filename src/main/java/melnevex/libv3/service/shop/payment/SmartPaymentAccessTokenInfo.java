/*
 * Jackson-bound result of exchanging a Smart authorize code: success, token and token type,
 * expiry, msisdn, sandbox flag and message. The token and msisdn are the values the
 * claim-with-access-token URL expects.
 */
package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SmartPaymentAccessTokenInfo {

    @JsonProperty("isSuccess")
    private boolean mIsSuccess;

    @JsonProperty("token")
    private String mToken;

    @JsonProperty("tokenType")
    private String mTokenType;

    /**
     * The expiry is kept as the raw string the server sends, with no parsing, and is exposed as
     * getExpireTokenTime.
     */
    @JsonProperty("expireDateTime")
    private String mExpireDateTime;

    @JsonProperty("msisdn")
    private String mMsisdn;

    @JsonProperty("isSandbox")
    private boolean mIsSandbox;

    @JsonProperty("message")
    private String mMessage;

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public String getToken() {
        return mToken;
    }

    public String getMsisdn() {
        return mMsisdn;
    }

    public String getTokenType() {
        return mTokenType;
    }

    public String getExpireTokenTime() {
        return mExpireDateTime;
    }

    public boolean isSandbox() {
        return mIsSandbox;
    }

    public String getMessage() {
        return mMessage;
    }
}
