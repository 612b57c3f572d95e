/*
 * Response envelope carrying the AuthorizedDevicesData list of a user's devices.
 */
package app.evtetix.api;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class AuthorizedDevicesResponse extends ApiResponse<AuthorizedDevicesData> {
}
