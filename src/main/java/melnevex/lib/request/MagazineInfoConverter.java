/*
 * Element converter that builds each MagazineInfo through its JSONObject constructor; the
 * inherited list converters apply it to every array element.
 */
package melnevex.lib.request;

import melnevex.lib.data.MagazineInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MagazineInfoConverter extends JsonConverter2<MagazineInfo> {

    @Override
    protected MagazineInfo parseCore(JSONObject json) throws JSONException {
        return parseMagazine(json);
    }

    protected MagazineInfo parseMagazine(JSONObject magObj) throws JSONException {

        MagazineInfo info = new MagazineInfo(magObj);

        return info;

    }

}
