/*
 * Requests magazine records for a list of magazine codes: fetchMagazineInfos builds a body with
 * the session's token map under tokenContext and the codes under magazineCodes, posts it to
 * getUrl() through getCustomHeaderRest(), and returns the reply as MagazineInfosExResult;
 * loadDataFromNetwork just returns that.
 */
package melnevex.lib.catalog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;
import melnevex.lib.widget.api.WidgetRequest;

public class MagazineInfosExTask extends MelnevexSpiceRequest {
	private List<String> magazineCodes;
	private WidgetRequest session;
	
	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchMagazineInfos();
	}
	
	private static final String tokenContextKey = "tokenContext";
	private static final String magazineCodesKey = "magazineCodes";
	
	public MagazineInfosExTask(String contextPath, List<String> magazineCodes, WidgetRequest session) {
		super(contextPath, MagazineInfosExResult.class);
		this.magazineCodes = magazineCodes;
		this.session = session;
	}

	public MagazineInfosExResult fetchMagazineInfos() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(tokenContextKey, session.toMap());
		// An empty code list is sent as an empty array; a null list throws NullPointerException.
		data.put(magazineCodesKey, magazineCodes.toArray(new String[magazineCodes.size()]));
		
		return getCustomHeaderRest().postForObject(getUrl(), data, MagazineInfosExResult.class);
	}
}
