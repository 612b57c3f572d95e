/*
 * Fetches course information with one authenticated GET and returns it as a SkillLaneCourseResult.
 * The hide-mature flag and the session's access token are set on the base request at construction
 * time.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneCourseResult;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class SkillLaneCourseInfoRequest extends BaseMelnevexRequest<SkillLaneCourseResult> {

    public SkillLaneCourseInfoRequest(String url, String appCode, boolean hideMature) {
        super(url, SkillLaneCourseResult.class, appCode);
        setHideMature(hideMature);
        // A null session, account or token throws here, when the request is built.
        setAuthorzieToken(UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
    }

    @Override
    public SkillLaneCourseResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), SkillLaneCourseResult.class);
    }
}
