/*
 * Client service for the book endpoint URL that always holds one ClientSession, created with it
 * and replaced by newSession, which returns the replacement.
 */
package melnevex.lib.v3.service.core;

import java.net.URL;

public class ObClientBookService extends ClientService {

	private ClientSession _session;
	
	public ObClientBookService(URL url) {
		super(url);
		_session = new ClientSession();
	}
	
	public ClientSession getSession() {
		return _session;
	}

	public ClientSession newSession() {
		_session = new ClientSession();
		return _session;
	}
}
