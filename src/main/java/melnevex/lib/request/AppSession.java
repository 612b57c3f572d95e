/*
 * Holds one process-wide session: the core API service, an HTTP client configured with the service
 * base URL, the current per-user storage, and login, language and user-id values that callers set.
 * init must run before getInstance, which returns null until then. openStorage swaps the storage
 * and tells the text listener.
 */
package melnevex.lib.request;

import java.net.MalformedURLException;
import java.net.URL;

import melnevex.lib.AppUtils;
import melnevex.lib.data.AuthenUserInfo;
import melnevex.lib.data.AuthenticationMethodInfo;

public class AppSession {

	private static AppSession instance;
	private PaysbuyClient client;
	private AccountApiClient apiClient;
	private PaysbuyClientHolder httpConfig;
	private CoreServiceHolder factory;
	/**
	 * Built during field initialisation, before the constructor body runs, so a default storage
	 * exists until openStorage replaces it.
	 */
	private UserSession storage = new UserSession(this, "d",-404, false);
	private TextListener changeListener;
	private boolean loggedIn;
	private String language;
	private String userId;
	
	public AppSession(){
		factory = new CoreServiceHolder();
		apiClient = factory.getCoreService();

		httpConfig = new PaysbuyClientHolder();
		URL baseUrl;
		try {
			// If the URL is malformed, the stack trace is printed and no base URL is set, yet the
			// client is still fetched below.
			baseUrl = new URL(ServiceUrls.getServiceUrl());
			httpConfig.setBaseUrl(baseUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		client = httpConfig.getPaysbuyClient();
	}
	
	/**
	 * Replaces any earlier instance; references already handed out keep pointing at the old one.
	 */
	public static void init() {
		instance = new AppSession();
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public String getLanguage() {
		return language;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
	
	public boolean isLoggedIn() {
		return loggedIn;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public static AppSession getInstance() {
		return instance;
	}
	
	public PaysbuyClient getClient() {
		return client;
	}
	
	public AccountApiClient getApiClient() {
		return apiClient;
	}
	
	public BaseRequest<AuthenUserInfo> authenticate(String username, String password) {
		return authenticate(username, password, null);
	}
	
	public BaseRequest<AuthenUserInfo> authenticate(String username, String password, AuthenticationMethodInfo methodInfo) {
		return factory.getCoreService().authenticateWithMethod(username, password, methodInfo);
	}
	
	public UserSession getStorage() {
		return storage;
	}

	public void setChangeListener(TextListener changeListener) {
		this.changeListener = changeListener;
	}

	public UserSession openStorage(String username, boolean big) {
		return openStorage(username, -404, big);
	}
	
	/**
	 * Assigns the new storage first, then passes the username to the change listener if one is
	 * set, then calls AppUtils.initSessionKey. The three-argument overload takes an explicit
	 * dummyId, while the two-argument one passes -404.
	 */
	public UserSession openStorage(String username, int dummyId, boolean big) {
		storage = new UserSession(this, username, dummyId, big);
		
		if (changeListener != null) {
			changeListener.onText(username);
		}
		
		AppUtils.initSessionKey();
		
		return storage;
	}
}
