/*
 * Response envelope whose entries are LibraryItem objects, the type CatalogItemLoader requests.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class CatalogItemResponse extends ApiResponse<LibraryItem>
{
}
