/*
 * Requests issue records for a list of magazine issue codes with the same body shape as the
 * book-info request: the session's token map under tokenContext and the codes under
 * magazineIssueCodes, posted to getUrl() and returned as MagazineIssueInfosResult.
 */
package melnevex.lib.catalog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;
import melnevex.lib.widget.api.WidgetRequest;

public class MagazineIssueInfosTask extends MelnevexSpiceRequest {
	private List<String> magazineIssueCodes;
	private WidgetRequest session;
	
	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchMagazineIssueInfos();
	}
	
	private static final String tokenContextKey = "tokenContext";
	private static final String magazineIssueCodesKey = "magazineIssueCodes";
	
	public MagazineIssueInfosTask(
			String contextPath, List<String> magazineIssueCodes, WidgetRequest session) {
		super(contextPath, MagazineIssueInfosResult.class);
		this.magazineIssueCodes = magazineIssueCodes;
		this.session = session;
	}
	
	public MagazineIssueInfosResult fetchMagazineIssueInfos() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(tokenContextKey, session.toMap());
		// The list is read only here, when the request is built, so a code added to it before then
		// is still sent.
		data.put(magazineIssueCodesKey, magazineIssueCodes.toArray(new String[magazineIssueCodes.size()]));
		return getCustomHeaderRest().postForObject(getUrl(), data, MagazineIssueInfosResult.class);
	}
}
