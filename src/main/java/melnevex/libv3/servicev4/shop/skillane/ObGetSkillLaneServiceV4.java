/*
 * Builds a skill-course detail request on the shared base request and fetches it as a
 * DetailSkillLaneRequestResultServiceV4 over REST.
 */
package melnevex.libv3.servicev4.shop.skillane;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.servicev4.shop.skillane.model.DetailSkillLaneRequestResultServiceV4;

public class ObGetSkillLaneServiceV4 extends BaseMelnevexRequest<DetailSkillLaneRequestResultServiceV4> {
    public ObGetSkillLaneServiceV4(String skillId,
                                   String token,
                                   boolean isMature) {
        super(skillId,
              DetailSkillLaneRequestResultServiceV4.class,
              token);

        setHideMature(isMature);
    }

    /**
     * Does a GET on getUrl() through the custom-header REST client and maps the body into the
     * result class; any failure propagates as an exception.
     */
    @Override
    public DetailSkillLaneRequestResultServiceV4 loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), DetailSkillLaneRequestResultServiceV4.class);
    }
}
