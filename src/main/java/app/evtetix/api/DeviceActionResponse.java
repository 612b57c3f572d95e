/*
 * Response envelope whose payload is the single AuthorizedDevice that a device action returns.
 */
package app.evtetix.api;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class DeviceActionResponse extends ApiResponse<AuthorizedDevice> {
}
