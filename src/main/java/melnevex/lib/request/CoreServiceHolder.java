/*
 * Creates one AccountApiClient on the first getCoreService call, then keeps returning that same
 * instance.
 */
package melnevex.lib.request;

public class CoreServiceHolder {
	
	private AccountApiClient coreService;
	
	public AccountApiClient getCoreService() {
		if (coreService == null) {
			coreService = new AccountApiClient();
		}
		return coreService;
	}
}
