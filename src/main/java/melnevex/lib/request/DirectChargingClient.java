/*
 * Builds JSON POST requests for a charging service: number check, OTP sending, passkey retrieval,
 * purchase reservation and purchase. Each builder puts a rewritten subscriber number and
 * StorageManager.folderName as the app code into a JSONObject, and wraps it in a JsonPostTask with
 * an ApiResultParser. Builders only return the request object; the loaders in this package run
 * such objects by setting a callback and calling execute2. initConnection separately prepares HTTP
 * parameters and a connection manager for the getters, which return null until it has run.
 */
package melnevex.lib.request;

import java.net.URL;

import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import melnevex.lib.config.StorageManager;

public class DirectChargingClient {

	/**
	 * Operation names passed to JsonPostTask with the base URL, one per request builder.
	 */
	private static final String CHECK_NUMBER_METHOD = "CheckNumber";
	private static final String GET_PASSKEY_METHOD = "GetPasskey";
	private static final String PURCHASE_ITEM_METHOD = "PurchaseItem";
	private static final String SEND_OTP_METHOD = "SendOTP";
	private static final String RESERVE_PURCHASE_METHOD = "ReservePurchase";
	
	/**
	 * Both stay null until initConnection runs, so getHttpParams and getConnManager return null
	 * before then.
	 */
	private HttpParams httpParams;
	private ThreadSafeClientConnManager connManager;
	/**
	 * Only stored and handed back here; none of the request builders read it.
	 */
	private CookieStore cookieStore;

	private URL baseUrl;
	
	public DirectChargingClient(URL baseUrl) {
		this.baseUrl = baseUrl;
	}
	
	public void setCookieStore(CookieStore store) {
		cookieStore = store;
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}
	
	public HttpParams getHttpParams() {
		return httpParams;
	}

	void initConnection() {
		// Turning off Expect: 100-continue makes request bodies go out with the headers instead of
		// waiting for an interim server response.
		httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "utf-8");
		httpParams.setBooleanParameter("http.protocol.expect-continue", false);

		// Maps plain http to port 80, and https to port 443 with the library's default SSL socket
		// factory and browser-compatible hostname checking.
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		registry.register(new Scheme("https", sf, 443));

		// The thread-safe manager pools connections, so one client built on it can serve requests
		// from several threads.
		connManager = new ThreadSafeClientConnManager(httpParams, registry);
	}

	public ThreadSafeClientConnManager getConnManager() {
		return connManager;
	}

	/**
	 * Check mobile number
	 * @return Api result
	 */
	public BaseRequest<ApiResult> checkNumber(String number) {
		// number must be non-null and non-empty, because substring(1) drops its first character,
		// so 0123456789 becomes 66123456789.
		String formatedNumber = "66" + number.substring(1);
		JSONObject object = new JSONObject();
		try {
			object.put("msisdn", formatedNumber);
			object.put("appCode", StorageManager.folderName);
		} catch (JSONException e){
		}

		return new JsonPostTask<ApiResult>(baseUrl, CHECK_NUMBER_METHOD, object, new ApiResultParser(), null);
	}
	
	/**
	 * Purchase paid item 
	 */
	public BaseRequest<ApiResult> purchaseItem(String number,String passkey,String transactionId) {
		JSONObject object = new JSONObject();
		try {
			// Same rewrite as checkNumber, so the same non-empty precondition applies; unlike the
			// other builders, a JSON failure here is printed.
			object.put("msisdn", "66" + number.substring(1));
			object.put("passkey", passkey);
			object.put("transactionId", transactionId);
			object.put("appCode", StorageManager.folderName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return new JsonPostTask<ApiResult>(baseUrl, PURCHASE_ITEM_METHOD, object, new ApiResultParser(), null);
	}
	
	/**
	 * Get passkey with one time password
	 */
	public BaseRequest<ApiResult> getPasskey(String number,String transactionId,String oneTimePass) {
		JSONObject object = new JSONObject();
		try {
			// Same number rewrite and precondition as checkNumber; the one-time password goes in
			// beside the transaction id.
			object.put("msisdn", "66" + number.substring(1));
			object.put("transactionId", transactionId);
			object.put("oneTimePass", oneTimePass);
			object.put("appcode", StorageManager.folderName);
		} catch (JSONException e){}

		return new JsonPostTask<ApiResult>(baseUrl, GET_PASSKEY_METHOD, object, new ApiResultParser(), null);
	}
	
	/**
	 * Send otp to mobile number
	 */
	public BaseRequest<ApiResult> sendOtp(String number) {
		JSONObject object = new JSONObject();
		try {
			object.put("msisdn", "66" + number.substring(1));
			// The delivery method is always sms; this client builds no other value for it.
			object.put("method", "sms");
			object.put("appCode", StorageManager.folderName);
		} catch (JSONException e){}

		return new JsonPostTask<ApiResult>(baseUrl, SEND_OTP_METHOD, object, new ApiResultParser(), null);
	}

	/**
	 * reserve purchase item
	 */
	public BaseRequest<ApiResult> reservePurchase(String number,String passkey,String contentId) {
		JSONObject object = new JSONObject();
		try {
			// Same number rewrite as the other builders; contentId names the item being reserved.
			object.put("msisdn", "66" + number.substring(1));
			object.put("passkey", passkey);
			object.put("contentId", contentId);
			object.put("appCode", StorageManager.folderName);
		} catch (JSONException e){}

		return new JsonPostTask<ApiResult>(baseUrl, RESERVE_PURCHASE_METHOD, object, new ApiResultParser(), null);
		
	}

	@SuppressWarnings("unused")
	private JSONArray toJsonArray(String[] bookIds) {
		JSONArray array = new JSONArray();
		for (String bookId : bookIds) {
			array.put(bookId);
		}
		return array;
	}
}
