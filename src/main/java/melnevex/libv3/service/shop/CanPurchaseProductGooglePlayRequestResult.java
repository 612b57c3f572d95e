/*
 * Wraps the object found under the "d" key. The field has no default, so getResult returns null
 * when that key is missing.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.libv3.BaseRequestResult;

public class CanPurchaseProductGooglePlayRequestResult extends BaseRequestResult<CanPurchaseProductGooglePlayInfo> {

    @JsonProperty("d")
    private CanPurchaseProductGooglePlayInfo _result;

    @Override
    public CanPurchaseProductGooglePlayInfo getResult() {
        return _result;
    }

}
