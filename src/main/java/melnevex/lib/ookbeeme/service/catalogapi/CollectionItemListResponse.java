/*
 * ApiResponse wrapper whose payload is a CollectionItemList; it has no members of its own.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class CollectionItemListResponse extends ApiResponse<CollectionItemList> {
}
