/*
 * BaseRequest typed for BuquPaymentInfo; start2 and cleanup are both empty here.
 */
package melnevex.lib.request;

import melnevex.lib.data.BuquPaymentInfo;

public class PaymentLoader extends  BaseRequest<BuquPaymentInfo>{

    @Override
    protected void start2() {
    }

    @Override
    protected void cleanup() {

    }
}
