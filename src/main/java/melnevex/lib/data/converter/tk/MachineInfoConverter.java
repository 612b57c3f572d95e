package melnevex.lib.data.converter.tk;

import melnevex.lib.data.tk.MachineInfo;
import melnevex.lib.request.JsonConverter2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converter for MachineInfo; parseCore returns the object it builds from the JSON.
 */
public class MachineInfoConverter extends JsonConverter2<MachineInfo> {
    @Override
    protected MachineInfo parseCore(JSONObject jsonObject) throws JSONException {
        return new MachineInfo(jsonObject);
    }
}
