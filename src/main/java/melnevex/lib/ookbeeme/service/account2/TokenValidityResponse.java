/*
 * Binds ApiResponse's payload type to TokenValidity for validity-check replies.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class TokenValidityResponse extends ApiResponse<TokenValidity> {
}
