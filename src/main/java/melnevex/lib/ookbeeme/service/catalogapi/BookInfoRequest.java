/*
 * POSTs to the given URL with a null request body through the custom-header client and decodes the
 * reply as StatusResponse; loadDataFromNetwork just runs fetch.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.account2.MelnevexAuthService;

public class BookInfoRequest extends MelnevexAuthService {
	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetch();
	}

	public BookInfoRequest(String url) {
		super(url, StatusResponse.class);
	}

	public StatusResponse fetch() throws Exception {
		return getCustomHeaderRest().postForObject(getUrl(), null, StatusResponse.class);
	}
}
