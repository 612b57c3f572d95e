/*
 * Response wrapper with a StatusResult payload, decoded by EntryListRequest.
 */
package melnevex.lib.n.shop.account;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class EntryList extends ApiResponse<StatusResult> {

}
