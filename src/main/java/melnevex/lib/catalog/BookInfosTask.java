/*
 * Requests issue records for a list of book codes: fetchBookInfos puts the session's token map and
 * the codes into a body map, posts it to getUrl() through getCustomHeaderRest(), and returns the
 * reply as BookInfosResult; loadDataFromNetwork just returns that result.
 */
package melnevex.lib.catalog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;
import melnevex.lib.widget.api.WidgetRequest;

public class BookInfosTask extends MelnevexSpiceRequest {
	private List<String> bookCodes;
	private WidgetRequest session;
	
	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchBookInfos();
	}
	
	private static final String tokenContextKey = "tokenContext";
	private static final String bookCodesKey = "bookCodes";
	
	public BookInfosTask(String contextPath, List<String> bookCodes, WidgetRequest session) {
		super(contextPath, BookInfosResult.class);
		this.bookCodes = bookCodes;
		this.session = session;
	}
	
	public BookInfosResult fetchBookInfos() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(tokenContextKey, session.toMap());
		// A null session or code list throws NullPointerException before anything is posted.
		data.put(bookCodesKey, bookCodes.toArray(new String[bookCodes.size()]));
		return getCustomHeaderRest().postForObject(getUrl(), data, BookInfosResult.class);
	}
}
