/*
 * Builds a PurchaseLinkInfo from the nested "d" object of the response. org.json's getJSONObject
 * throws JSONException when "d" is missing or is not an object.
 */
package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.PurchaseLinkInfo;
import melnevex.lib.request.JsonConverter2;

import org.json.JSONException;
import org.json.JSONObject;

public class PurhcaseLinkConverter extends JsonConverter2<PurchaseLinkInfo> {
    @Override
    protected PurchaseLinkInfo parseCore(JSONObject jsonObject) throws JSONException {
        return new PurchaseLinkInfo(jsonObject.getJSONObject("d"));
    }
}
