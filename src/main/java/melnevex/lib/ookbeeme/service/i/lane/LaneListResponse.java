package melnevex.lib.ookbeeme.service.i.lane;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Despite its name, the payload is a single LaneItem.
 */
public class LaneListResponse extends ApiResponse<LaneItem> {
}
