/*
 * Response envelope whose payload is the TokenData from a token authorization.
 */
package app.evtetix.api;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AuthorizeTokenResponse extends ApiResponse<TokenData> {
}
