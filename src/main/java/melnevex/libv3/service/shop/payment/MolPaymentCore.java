package melnevex.libv3.service.shop.payment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * The wallet payment server's answer to a payment request, under "data": success, the payment
 * page's address and the invoice number it opened.
 */
public class MolPaymentCore extends ApiResponse<MolPaymentCore.Data> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {

        @JsonProperty("isSuccess")
        private boolean isSuccess;

        @JsonProperty("url")
        private String url;

        @JsonProperty("invoiceNumber")
        private String invoiceNumber;

        public boolean isSuccess() {
            return isSuccess;
        }

        public String getUrl() {
            return url;
        }

        public String getInvoiceNumber() {
            return invoiceNumber;
        }
    }
}
