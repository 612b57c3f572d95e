/*
 * Builds JSON POST requests for a payment service: a paid checkout with an amount, and a free-book
 * checkout. PaysbuyParser turns both replies into PaysbuyRequestInfo. Each body carries the
 * account name, the items converted by toJsonItems, and StorageManager.folderName as the app code.
 * Connection setup matches DirectChargingClient: initConnection must run before getHttpParams or
 * getConnManager return anything but null, and the cookie store is only held for callers.
 */
package melnevex.lib.request;

import java.net.URL;
import java.util.List;

import melnevex.lib.data.PayItemInfo;
import melnevex.lib.data.PaysbuyRequestInfo;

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

public class PaysbuyClient {
	
	/**
	 * Remote operation names; the builders here send only the two Ex names.
	 */
	private static final String PAY_WITH_PAYSBUY_METHOD = "PayWithPaysbuy";
	private static final String PAY_WITH_PAYSBUY_EX_METHOD = "PayWithPaysbuyEx";

	private static final String CHECK_OUT_FREE_BOOKS_METHOD = "CheckOutFreeBooks";
	private static final String CHECK_OUT_FREE_BOOKS_EX_METHOD = "CheckOutFreeBooksEx";

	private static final String CHECK_PHONE_NUMBER_METHOD = "checkphoneNumber";
	private static final String REQUEST_PASSKEY_SMS_METHOD = "reqyestpasskeybySMS";
	private static final String CONFIRM_GET_PASSKEY_METHOD = "confirmgetpasskey";
	private static final String CHARGING_METHOD = "chargeing";

	/**
	 * Both stay null until initConnection runs.
	 */
	private HttpParams httpParams;
	private ThreadSafeClientConnManager connManager;
	private CookieStore cookieStore;

	private String lastMethod;
	private URL baseUrl;

	public void setCookieStore(CookieStore store) {
		cookieStore = store;
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}

	public HttpParams getHttpParams() {
		return httpParams;
	}

	/**
	 * Same settings as DirectChargingClient: HTTP/1.1, UTF-8 body charset, no Expect:
	 * 100-continue, plain http on port 80 and https on port 443.
	 */
	void initConnection() {
		httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "utf-8");
		httpParams.setBooleanParameter("http.protocol.expect-continue", false);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		registry.register(new Scheme("https", sf, 443));

		connManager = new ThreadSafeClientConnManager(httpParams, registry);
	}
	
	public PaysbuyClient(URL baseUrl) {
		this.baseUrl = baseUrl;
	}

	public ThreadSafeClientConnManager getConnManager() {
		return connManager;
	}

	/**
	 * Pay for the given items with Paysbuy.
	 */
	public BaseRequest<PaysbuyRequestInfo> payWithPaysbuyEx(String accountName,String amount,List<PayItemInfo> paidItems,String postUrl) { 
		// amount is sent as the caller's string with no parsing or formatting, and postUrl goes
		// out under the method key.
		JSONObject object = new JSONObject();
		try {
			object.put("accountName", accountName);
			object.put("amount", amount);
			object.put("items", toJsonItems(paidItems));
			object.put("method", postUrl);
			object.put("appCode", StorageManager.folderName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return new JsonPostTask<PaysbuyRequestInfo>(baseUrl, PAY_WITH_PAYSBUY_EX_METHOD, object, new PaysbuyParser(), null);
	}
	
	/**
	 * Check out free books and get returned with {@link PaysbuyRequestInfo}
	 */
	public BaseRequest<PaysbuyRequestInfo> checkOutFreeBooksEx(String accountName,List<PayItemInfo> paidItems) {
		// Same body as the paid call but without amount or method, sent to the Ex free-book
		// operation.
		JSONObject object = new JSONObject();
		try {
			object.put("accountName", accountName);
			object.put("items", toJsonItems(paidItems));
			object.put("appCode", StorageManager.folderName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return new JsonPostTask<PaysbuyRequestInfo>(baseUrl, CHECK_OUT_FREE_BOOKS_EX_METHOD, object, new PaysbuyParser(), null);
	}

	public BaseRequest<ResultWithCode> buildEmptyRequest() {
		JSONObject object = new JSONObject();
		return null;
	}

	/**
	 * Maps each item to an object with Code, IssueCount and ProductType, keeping list order. An
	 * empty list gives an empty array, and a null list throws NullPointerException at size().
	 */
	private JSONArray toJsonItems(List<PayItemInfo> paidItems) {
		JSONArray array = new JSONArray();
		int size = paidItems.size();
		for (int i = 0;i < size;i++) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("Code", paidItems.get(i).getPurchaseCode());
				obj.put("IssueCount", paidItems.get(i).getIssueCount());
				obj.put("ProductType", paidItems.get(i).getProductType());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(obj);
		}
		return array;
	}

	public BaseRequest<ResultWithCode> checkOutPaysbuy() {
		return null;
	}

	public BaseRequest<ResultWithCode> reserveBooks() {
		return null;
	}

	public BaseRequest<ResultWithCode> cancelRequest() {
		return null;
	}
}
