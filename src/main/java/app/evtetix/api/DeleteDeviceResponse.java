/*
 * Response envelope whose payload is the ApiResult of deleting a device.
 */
package app.evtetix.api;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class DeleteDeviceResponse extends ApiResponse<ApiResult> {
}
