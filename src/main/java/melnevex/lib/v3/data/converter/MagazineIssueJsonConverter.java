/*
 * Provides the parseCore step for a JsonConverter of MagazineIssueInfo, building each result
 * through its JSONObject constructor.
 */
package melnevex.lib.v3.data.converter;

import melnevex.lib.v3.converter.core.JsonConverter;
import melnevex.lib.v3.data.MagazineIssueInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MagazineIssueJsonConverter extends
		JsonConverter< MagazineIssueInfo > {

	@Override
	protected MagazineIssueInfo parseCore(JSONObject json)
			throws JSONException {
		return new MagazineIssueInfo(json);
	}

}
