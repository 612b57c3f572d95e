/*
 * Fetches audio author data from a caller-supplied URL with the given auth token handed to the
 * superclass, and decodes the body as AudioAuthorResponse. loadDataFromNetwork and fetch run the
 * same request.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

public class AudioAuthorRequest extends AuthorizedService {
	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetch();
	}

	public AudioAuthorRequest(String url, AuthToken authToken) {
		super(AudioAuthorResponse.class, url, authToken);
	}

	/**
	 * Reads the URL through getAuthorRest, not the custom-header client that the other requests
	 * here use.
	 */
	public AudioAuthorResponse fetch() throws Exception {
		return getAuthorRest().getForObject(getUrl(), AudioAuthorResponse.class);
	}
}
