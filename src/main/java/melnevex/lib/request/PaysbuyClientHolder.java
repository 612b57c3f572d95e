/*
 * Holds a payment base URL and lazily builds one PaysbuyClient from it; call setBaseUrl first,
 * because the client keeps the URL it was created with.
 */
package melnevex.lib.request;

import java.net.URL;

public class PaysbuyClientHolder {
	
	private URL baseUrl;
	
	private PaysbuyClient paysbuyClient;
	
	public void setBaseUrl(URL baseUrl) {
		this.baseUrl = baseUrl;
	}
	
	public PaysbuyClient getPaysbuyClient() {
		if (paysbuyClient == null) {
			paysbuyClient = new PaysbuyClient(baseUrl);
		}
		return paysbuyClient;
	}
}
