/*
 * Holds one asset URL that Jackson fills from JSON; the getter may return null.
 */
package melnevex.lib.ookbeeme.service.i.lane;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LaneAsset {

    @JsonProperty("assetUrl")
    private String assetUrl;

    public String getAssetUrl() {
        return assetUrl;
    }

}
