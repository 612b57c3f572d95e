/*
 * Fetches a chapter's streaming URL with one authenticated GET and returns it as a
 * SkillLaneChapterStreamingUrlResult. The hide-mature flag and the session's access token are both
 * set on the base request when it is constructed.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class SkillLaneChapterStreamingUrlRequest extends BaseMelnevexRequest<SkillLaneChapterStreamingUrlResult> {

    public SkillLaneChapterStreamingUrlRequest(String url, String appCode, boolean hideMature) {
        super(url, SkillLaneChapterStreamingUrlResult.class, appCode);
        // The flag is only handed to the base request; no token version is set in this class.
        setHideMature(hideMature);
        setAuthorzieToken(UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
    }

    @Override
    public SkillLaneChapterStreamingUrlResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), SkillLaneChapterStreamingUrlResult.class);
    }
}
