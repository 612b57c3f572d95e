/*
 * Provides the parseCore step for a JsonConverter of MetaMagazineInfo, building each result
 * through its JSONObject constructor.
 */
package melnevex.lib.v3.data.converter;

import melnevex.lib.v3.converter.core.JsonConverter;
import melnevex.lib.v3.data.MetaMagazineInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaMagazineInfoJsonConverter extends
		JsonConverter< MetaMagazineInfo > {

	@Override
	protected MetaMagazineInfo parseCore(JSONObject json) throws JSONException {
		return new MetaMagazineInfo(json);
	}

}
