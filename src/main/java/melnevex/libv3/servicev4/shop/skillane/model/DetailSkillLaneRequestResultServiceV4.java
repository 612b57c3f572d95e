package melnevex.libv3.servicev4.shop.skillane.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * The detail of one SkillLane course under "data".
 */
public class DetailSkillLaneRequestResultServiceV4 extends ApiResponse<SkillLaneInfoServiceV4> {
}
