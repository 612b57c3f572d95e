/*
 * Binds ApiResponse's payload type to AuthToken for refresh-token replies.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class LoginResponse extends ApiResponse<AuthToken> {

}
