package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Envelope of a SkillLane course.
 */
public class SkillLaneCourseResult extends ApiResponse<SkillLaneCourseInfo> {
}
