package melnevex.libv3.servicev4.profile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * A SkillLane account call that answers with one string under "data.value": the connect page's
 * address, or "true"/"false" for a disconnect.
 */
public class DefaultValueSkillLaneRequestResultServiceV4 extends ApiResponse<DefaultValueSkillLaneRequestResultServiceV4.ValueInfo> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ValueInfo {

        @JsonProperty("value")
        private String value;

        public String getValue() {
            return value;
        }
    }
}
