/*
 * Client service that adds nothing to ClientService beyond passing its URL up.
 */
package melnevex.lib.v3.service.core;

import java.net.URL;

public class ExternalService extends ClientService {

	public ExternalService(URL url) {
		super(url);
	}

}
