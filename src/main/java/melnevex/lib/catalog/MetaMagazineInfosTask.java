/*
 * Searches magazine metadata by category code, keyword and paging values like the book version,
 * but fetchMetaMagazineInfos sends start, keyword and length as Key/Value entries inside
 * optionalParams instead of top-level keys; only categoryCode and the token context stay
 * top-level.
 */
package melnevex.lib.catalog;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;
import melnevex.lib.widget.api.WidgetRequest;

public class MetaMagazineInfosTask extends MelnevexSpiceRequest {
	private String categoryCode, keyword;
	private int start, length;
	private WidgetRequest session;
	
	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchMetaMagazineInfos();
	}
	
	private static final String tokenContextKey = "tokenContext";
	
	public MetaMagazineInfosTask(String contextPath, String categoryCode, String keyword, int start, int length, WidgetRequest session) {
		super(contextPath, MetaMagazineInfosResult.class);
		if (categoryCode == null) categoryCode = "";
		this.categoryCode = categoryCode;
		this.keyword = keyword;
		this.start = start;
		this.length = length;
		this.session = session;
	}

	public MetaMagazineInfosResult fetchMetaMagazineInfos() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		// These locals shadow the fields, so the field values must be read through this.
		Map<String, Object> start = new HashMap<String, Object>();
		start.put("Key", "start");
		start.put("Value", this.start);
		Map<String, Object> keyword = new HashMap<String, Object>();
		keyword.put("Key", "keyword");
		keyword.put("Value", this.keyword);
		Map<String, Object> length = new HashMap<String, Object>();
		length.put("Key", "length");
		length.put("Value", this.length);
		// Order is start, keyword, length; for start 0, keyword news and length 20 it holds the
		// Key/Value pairs start/0, keyword/news and length/20.
		Object[] optional = {
		start,
		keyword,
		length
		};
		data.put("categoryCode", categoryCode);
		data.put("optionalParams", optional);
		data.put(tokenContextKey, session.toMap());
		
		return getCustomHeaderRest().postForObject(getUrl(), data, MetaMagazineInfosResult.class);
	}
}
