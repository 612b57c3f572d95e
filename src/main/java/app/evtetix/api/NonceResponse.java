/*
 * Response envelope whose payload is the NonceData from the nonce endpoint.
 */
package app.evtetix.api;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class NonceResponse extends ApiResponse<NonceData> {
}
