/*
 * Binds ApiResponse's payload type to AuthToken; SamsungLoginLoader parses into it.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class TokenResponse extends ApiResponse<AuthToken> {
}
