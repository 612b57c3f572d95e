/*
 * API response whose payload is one CustomerInfo record.
 */
package melnevex.lib.ookbeeme.service.customer;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class CustomerResponse extends ApiResponse<CustomerInfo> {
    public CustomerResponse() {
    }
}
