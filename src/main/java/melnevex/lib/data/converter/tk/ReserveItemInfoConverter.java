/*
 * Builds a ReserveItemInfo by passing the whole JSON object to its constructor. Parsing errors
 * surface as the declared JSONException.
 */
package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.ReserveItemInfo;
import melnevex.lib.request.JsonConverter2;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveItemInfoConverter extends JsonConverter2<ReserveItemInfo> {
    @Override
    protected ReserveItemInfo parseCore(JSONObject jsonObject) throws JSONException {
        return new ReserveItemInfo(jsonObject);
    }
}
