/*
 * API response envelope whose data payload is an ItemList of authorized devices.
 */
package melnevex.lib.ookbeeme.service.i.user;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ItemListResponse extends ApiResponse<ItemList> {

}
