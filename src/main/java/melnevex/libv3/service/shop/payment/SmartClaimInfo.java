/*
 * Jackson-bound result of a Smart claim: whether it succeeded, whether it ran against the sandbox,
 * and a message.
 */
package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SmartClaimInfo {

    @JsonProperty("isSuccess")
    private boolean mIsSuccess;

    @JsonProperty("isSandbox")
    private boolean mIsSandbox;

    @JsonProperty("message")
    private String mMessage;

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public boolean isSandbox() {
        return mIsSandbox;
    }

    public String getMessage() {
        return mMessage;
    }
}
