package melnevex.libv3.servicev4.profile;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.libv3.servicev4.profile.model.SkillLaneProfileInfoServiceV4;

/**
 * Whether the user's account is connected to SkillLane, and with which email, under "data".
 */
public class ProfileSkillLaneRequestResultServiceV4 extends ApiResponse<SkillLaneProfileInfoServiceV4> {
}
