/*
 * Searches book metadata by category code and keyword, paged by start and length.
 * fetchMetaBookInfos sends each search value as its own top-level body key beside the session's
 * token map and returns the reply as MetaBookInfosResult.
 */
package melnevex.lib.catalog;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;
import melnevex.lib.widget.api.WidgetRequest;

public class MetaBookInfosTask extends MelnevexSpiceRequest {
	private String categoryCode, keyword;
	private int start, length;
	private WidgetRequest session;
	
	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchMetaBookInfos();
	}
	
	private static final String tokenContextKey = "tokenContext";
	
	public MetaBookInfosTask(String contextPath, String categoryCode, String keyword, int start, int length, WidgetRequest session) {
		super(contextPath, MetaBookInfosResult.class);
		// A null category is sent as an empty string; a null keyword is sent as null.
		if (categoryCode == null) categoryCode = "";
		this.categoryCode = categoryCode;
		this.keyword = keyword;
		this.start = start;
		this.length = length;
		this.session = session;
	}

	public MetaBookInfosResult fetchMetaBookInfos() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("categoryCode", categoryCode);
		data.put("keyword", keyword);
		data.put("length", length);
		data.put("start", start);
		// The key is put with a null value, so it is present in the map rather than absent.
		data.put("optionalParams", null);
		data.put(tokenContextKey, session.toMap());
		
		return getCustomHeaderRest().postForObject(getUrl(), data, MetaBookInfosResult.class);
	}
}
