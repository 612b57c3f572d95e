/*
 * Response envelope that carries an item's payment channels inside an ItemListHolder payload.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PaymentChannelsResponse extends ApiResponse<ItemListHolder> {

}
