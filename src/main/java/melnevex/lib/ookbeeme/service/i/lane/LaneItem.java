/*
 * Lane entry with a lane ISBN and an asset URL. Jackson can fill it, or it can be parsed from a
 * raw JSON string, and toJson writes it back out. The shared key constants keep both paths on the
 * same names.
 */
package melnevex.lib.ookbeeme.service.i.lane;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class LaneItem {

    private static final String LANE_ISBN_KEY = "laneIsbn";
    private static final String ASSET_URL_KEY = "assetUrl";

    @JsonProperty(LANE_ISBN_KEY)
    private String laneIsbn;
    @JsonProperty(ASSET_URL_KEY)
    private String assetUrl;

    /**
     * No-argument constructor that Jackson uses when it binds the annotated fields.
     */
    public LaneItem() {
    }

    public LaneItem(final String json) {
        // The fields are read in order. If parsing fails or laneIsbn is missing, the exception is
        // swallowed and both fields stay null. If only assetUrl is missing, laneIsbn is still set.
        try {
            final JSONObject jsonObject = new JSONObject(json);
            laneIsbn = jsonObject.getString(LANE_ISBN_KEY);
            assetUrl = jsonObject.getString(ASSET_URL_KEY);
        } catch (final JSONException e) {
            // noop
        }
    }

    public String getLaneIsbn() {
        return laneIsbn;
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    public JSONObject toJson() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(LANE_ISBN_KEY, laneIsbn);
            jsonObject.put(ASSET_URL_KEY, assetUrl);
        } catch (final JSONException e) {
            // noop
        }
        return jsonObject;
    }
}
