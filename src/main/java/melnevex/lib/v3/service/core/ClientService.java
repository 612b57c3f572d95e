/*
 * Abstract base that keeps the endpoint URL passed to its constructor and returns it from getURL.
 */
package melnevex.lib.v3.service.core;

import java.net.URL;

public abstract class ClientService {

	private URL _url;
	
	public ClientService(URL url) {
		_url = url;
	}
	
	public URL getURL() {
		return _url;
	}

}
