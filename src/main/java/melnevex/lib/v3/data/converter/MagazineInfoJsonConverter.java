/*
 * Provides the parseCore step for a JsonConverter of MagazineInfo, building each result through
 * its JSONObject constructor.
 */
package melnevex.lib.v3.data.converter;

import melnevex.lib.v3.converter.core.JsonConverter;
import melnevex.lib.v3.data.MagazineInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MagazineInfoJsonConverter extends
		JsonConverter< MagazineInfo > {

	@Override
	protected MagazineInfo parseCore(JSONObject json) throws JSONException {
		return new MagazineInfo(json);
	}

}
