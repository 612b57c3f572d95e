/*
 * Turns a JSON object into a TKResultInfo through its constructor; this override of parseCore is
 * the converter's only behaviour.
 */
package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.TKResultInfo;
import melnevex.lib.request.JsonConverter2;

import org.json.JSONException;
import org.json.JSONObject;

public class TkResultInfoConverter extends JsonConverter2<TKResultInfo>{

    @Override
    protected TKResultInfo parseCore(JSONObject jsonObject) throws JSONException {
        return new TKResultInfo(jsonObject);
    }
}
