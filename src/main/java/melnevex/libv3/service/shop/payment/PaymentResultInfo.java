/*
 * Jackson-bound payment result: a success flag, a URL, a message and an invoice number, filled
 * through @JsonProperty on private fields and exposed through getters only.
 */
package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PaymentResultInfo {

    @JsonProperty("isSuccess")
    private boolean _isSuccess;

    @JsonProperty("url")
    private String _url;

    @JsonProperty("message")
    private String _message;

    @JsonProperty("invoiceNumber")
    private String _invoiceNumber;

    public boolean isSuccess() {
        return _isSuccess;
    }

    public String getUrl() {
        return _url;
    }

    public String getMessage() {
        return _message;
    }

    public String getInvoiceNumber() {
        return _invoiceNumber;
    }

}
