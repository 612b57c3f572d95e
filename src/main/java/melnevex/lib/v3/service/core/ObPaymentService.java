/*
 * Client service that only passes its endpoint URL to ClientService.
 */
package melnevex.lib.v3.service.core;

import java.net.URL;

public class ObPaymentService extends ClientService {

	public ObPaymentService(URL url) {
		super(url);
	}
}
