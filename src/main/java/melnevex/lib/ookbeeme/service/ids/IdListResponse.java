/*
 * Fixes the ApiResponse payload to IdList, giving a concrete class token for deserialization.
 */
package melnevex.lib.ookbeeme.service.ids;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class IdListResponse extends ApiResponse<IdList> {}
