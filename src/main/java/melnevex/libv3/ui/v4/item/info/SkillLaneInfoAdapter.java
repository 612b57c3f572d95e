/*
 * Maps a SkillLane course record to ContentInfo. The highlight image is the cover; the name serves
 * as title, issue name and head code; the id is the issue code; and the instructors are joined
 * into the author line. The type is always SKILLLANE.
 */
package melnevex.libv3.ui.v4.item.info;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInstructorsInfoServiceV4;

import org.apache.commons.lang3.StringUtils;

public class SkillLaneInfoAdapter implements ContentInfo {

    SkillLaneInfoServiceV4 skillLaneInfo;

    public SkillLaneInfoAdapter(SkillLaneInfoServiceV4 skillLaneInfo) {
        this.skillLaneInfo = skillLaneInfo;
    }

    @Override
    public String getCoverUrl() {
        return skillLaneInfo.getHighlightImage();
    }

    @Override
    public String getTitle() {
        return skillLaneInfo.getName();
    }

    /**
     * Each instructor's display name is appended with " , "; trim then drops the final space and
     * chop the final comma. So [A, B] gives "A , B ", a single instructor A gives "A ", and an
     * empty list gives "".
     */
    @Override
    public String getAuthor() {
        String displayName = "";
        for (SkillLaneInstructorsInfoServiceV4 laneInstructorsInfoService : skillLaneInfo.getInstructors()) {
           displayName = displayName.concat(laneInstructorsInfoService.getDisplayName()).concat(" , ");
        }
        return StringUtils.chop(displayName.trim());
    }

    @Override
    public String getIssueName() {
        return skillLaneInfo.getName();
    }

    @Override
    public String getIssueCode() {
        return skillLaneInfo.getId();
    }

    @Override
    public String getHeadCode() {
        return skillLaneInfo.getName();
    }

    @Override
    public ContentType getContentType() {
        return ContentType.SKILLLANE;
    }

    @Override
    public String getParentCode() {
        return null;
    }

    @Override
    public boolean isMarker() {
        return false;
    }
}
