/*
 * API response envelope whose data payload is a single LaneAsset.
 */
package melnevex.lib.ookbeeme.service.i.lane;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class LaneAssetListResponse extends ApiResponse<LaneAsset> {
}
