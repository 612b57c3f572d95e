/*
 * Binds ApiResponse to PurchasableItemsBody, the decoded list of PurchasableItem.
 */
package melnevex.lib.ookbeeme.service.payment;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PurchasableItemsResponse extends ApiResponse<PurchasableItemsBody>{
}
