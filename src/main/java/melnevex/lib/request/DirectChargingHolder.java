/*
 * Process-wide holder that keeps the charging service base URL and lazily creates one
 * DirectChargingClient from it on the first getClient call.
 */
package melnevex.lib.request;

import java.net.MalformedURLException;
import java.net.URL;

public class DirectChargingHolder {
	
	private static DirectChargingHolder instance = new DirectChargingHolder();

	public static DirectChargingHolder getInstance() {
		return instance;
	}
	
	private URL baseUrl;
	
	private DirectChargingClient client;
	
	public DirectChargingHolder() {
		
		// If parsing fails, baseUrl stays null until setBaseUrl is called.
		try {
			baseUrl = new URL("http://203.0.113.10/ais/directcharging.asmx/");
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Only affects clients created later; once getClient has built the client, that client keeps
	 * the URL it was given.
	 */
	public void setBaseUrl(URL baseUrl) {
		this.baseUrl = baseUrl;
	}
	
	public DirectChargingClient getClient() {
		if (this.client == null) {
			this.client = new DirectChargingClient(baseUrl);
		}
		return this.client;
	}
}
