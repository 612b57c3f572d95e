/*
 * A second ApiResponse envelope with a ValueData payload, declared the same way as ValueResponse.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ValueResponseEnvelope extends ApiResponse<ValueData> {
}
