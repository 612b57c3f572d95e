package melnevex.libv3.servicev4.shop.checker.parentcodevalue.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * The parent (bundle) code of an item, under "data.value"; empty or absent when the item is in no
 * bundle.
 */
public class BundleCheckerJson extends ApiResponse<BundleCheckerJson.DataEntity> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataEntity {

        @JsonProperty("value")
        private String value;

        public String getValue() {
            return value;
        }
    }
}
