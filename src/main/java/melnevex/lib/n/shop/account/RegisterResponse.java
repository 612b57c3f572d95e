/*
 * Response wrapper with a StatusResult payload, decoded from a registration reply.
 */
package melnevex.lib.n.shop.account;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class RegisterResponse extends ApiResponse<StatusResult> {
}
