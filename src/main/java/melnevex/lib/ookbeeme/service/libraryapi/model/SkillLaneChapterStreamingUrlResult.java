package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Envelope of the streaming URLs of one SkillLane chapter.
 */
public class SkillLaneChapterStreamingUrlResult extends ApiResponse<SkillLaneChapterStreamingUrlInfo> {
}
