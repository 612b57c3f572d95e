/*
 * Builds request URLs for the analytics back end and sends them as HTTP GET calls through Apache
 * HttpClient. The event, user-update and service-status methods each pick a region host from the
 * Region value, append the app id and an operation path, and return -1 or null when a required id
 * is null. Event and user calls share sendGetRequest, which turns the parameter map into a
 * URL-encoded query and returns the status code; the status call reads the body instead. Every
 * request passes through applyHostOverride, so a static base URL set with setHostOverride
 * redirects all instances at once.
 */
package com.dorvarix.network;

import android.annotation.SuppressLint;
import android.os.Build;

import com.dorvarix.network.Constants.EventName;
import com.dorvarix.network.Constants.Region;
import com.dorvarix.util.DeviceInfo;
import com.dorvarix.util.Logger;

import java.io.IOException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * This class sends requests to the analytics services
 */
public class ApiClient {

	// HTTP headers
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	public static final String HEADER_ACCEPT_CHARSET = "Accept-Charset";
	public static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
	public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

	// Suffixes
	private static final String HTTP_PREFIX = "http://";
	private static final String HTTPS_PREFIX = "https://";
	private static final String EVENT_PATH = "/event/";
	private static final String CREATE_PATH = "/create";
	private static final String USER_PATH = "/user/";
	private static final String UPDATE_PATH = "/update";
	private static final String ANALYTICS_STATUS_PATH = "/analytics/status";
	private static final String MAPX_HOST_SUFFIX = "-mapx.analytics.example/2.0/app/";
	private static final String MA_HOST_SUFFIX = "-ma.analytics.example/2.0/app/";

	/** Setting: a base URL such as http://127.0.0.1:8080 that replaces the region hosts. */
	private static volatile String hostOverride;
	
	public ApiClient() {
	}

	/**
	 * Static, so it affects every ApiClient at once; passing null turns the override off and the
	 * region hosts are used again.
	 */
	public static void setHostOverride(String baseUrl) {
		hostOverride = baseUrl;
	}

	private static String applyHostOverride(String url) {
		String base = hostOverride;
		if (base == null) {
			return url;
		}
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + url.replaceFirst("^https?://[^/]+", "");
	}

	/**
	 * Creates a secure client
	 */
	public DefaultHttpClient createSecureClient() {
		// Builds a client whose HTTPS scheme uses TlsSocketFactory, with UTF-8 content and the
		// timeouts from Constants; load(null, null) initializes an empty key store, which KeyStore
		// requires before the store can be handed to the factory.
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			trustStore.load(null, null);
			SSLSocketFactory sf = new TlsSocketFactory(trustStore);
			// TlsSocketFactory runs this verifier on each layered socket it creates.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "utf-8");
			HttpConnectionParams.setConnectionTimeout(params,
					Constants.CONNECT_TIMEOUT_MS);
			// The same value bounds both connecting and waiting for data, so each step can take up
			// to 10 seconds.
			HttpConnectionParams.setSoTimeout(params,
					Constants.CONNECT_TIMEOUT_MS);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			// Any failure while building the store or factory falls back to a client with none of
			// the timeouts, charset or scheme settings above.
			return new DefaultHttpClient();
		}
	}

	/**
	 * Creates an http client depending on sdk version
	 */
	public DefaultHttpClient createClient() {
		int sdkVersion;

		sdkVersion = Build.VERSION.SDK_INT;
		// API level 8 and below get the custom TLS client; a reported level of 0 goes down the
		// default branch with newer devices.
		if (sdkVersion != 0 && sdkVersion <= Build.VERSION_CODES.FROYO) { // SDK <= 8

			return createSecureClient();
		} else // SDK >= 9
		{
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params,
					Constants.CONNECT_TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(params,
					Constants.CONNECT_TIMEOUT_MS);
			// Only the two timeouts are set here; schemes and charset stay at the library
			// defaults.
			return new DefaultHttpClient(params);
		}
	}

	/**
	 * Creates an empty parameter list
	 */
	private List<SortableNameValuePair> newEventList() {
		List<SortableNameValuePair> data = new ArrayList<SortableNameValuePair>();

		return data;
	}

	/*
	 * Reads the response body of a 200 or 404 response
	 */
	private String readResponseBody(HttpResponse res) throws ParseException,
			IOException {

		// Returns the body for status 200 or 404 and null for every other status, so a null from
		// fetchServiceStatus can mean either another status or an exception.
		String responseBody = null;

		// Checking http request result
		int status = res.getStatusLine().getStatusCode();

		// 200 = ok
		if (status == HttpStatus.SC_OK) {

			responseBody = EntityUtils.toString(res.getEntity());
			Logger.info("Request completed successfully.");
		}

		// 404 = ko
		else if (status == HttpStatus.SC_NOT_FOUND) {
			responseBody = EntityUtils.toString(res.getEntity());
		}

		return responseBody;
	}

	/**
	 * Reads and discards the body only on 200; the status is returned for any code, so callers can
	 * test it against 200 themselves.
	 */
	private int consumeStatusCode(HttpResponse response) throws ParseException,
			IOException {
		// Checking http request result
		int status = response.getStatusLine().getStatusCode();

		// 200 = ok
		if (status == HttpStatus.SC_OK) {
			EntityUtils.toString(response.getEntity());
			Logger.info("Request completed successfully.");
		}

		return status;
	}

	/**
	 * Builds a json object from string params
	 */
	public String buildJsonObject(HashMap<String, String> values) {
		// Joins each entry as "key":"value", then trims the trailing comma and closes the brace; a
		// map with a=1 and b=2 gives {"a":"1","b":"2"} in HashMap order. A null or empty map
		// leaves only "{", of length 1, so null is returned rather than "{}".
		String json = "{";
		if (values != null && values.size() > 0) {
			Iterator it = (values.entrySet()).iterator();
			while (it.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> pair = (Map.Entry<String, String>) it
						.next();
				String key = pair.getKey();
				String value = pair.getValue();

				json += "\"" + key + "\":" + "\"" + value + "\",";
			}
		}
		return json.length() > 1 ? json.substring(0, json.length() - 1) + "}"
				: null;
	}

	/**
	 * Sends updateUser request
	 * 
	 * @param isSecure
	 * @param uid
	 * @param appId
	 * @param region
	 * @param params
	 * @return
	 */
	public int sendUpdateUser(boolean isSecure, String uid, String appId,
			Region region, HashMap<String, String> params) {

		// Builds scheme, region prefix, the "-mapx" host suffix, appId, "/user/", uid and
		// "/update"; for region EU, appId A and uid U the part after the host is
		// "/2.0/app/A/user/U/update". A null appId or uid returns -1 before any request, the same
		// code sendGetRequest gives on failure.
		String url = isSecure ? HTTPS_PREFIX : HTTP_PREFIX;

		switch (region) {
		case EU:
			url += Constants.REGION_EU + MAPX_HOST_SUFFIX;
			break;
		case US:
			url += Constants.REGION_US + MAPX_HOST_SUFFIX;
			break;
		case DEV:
			url += Constants.REGION_DEV + MAPX_HOST_SUFFIX;
			break;
		case BR:
			url += Constants.REGION_BR + MAPX_HOST_SUFFIX;
			break;
		case SG:
			url += Constants.REGION_SG + MAPX_HOST_SUFFIX;
			break;
		}

		if (appId != null) {
			url += appId + USER_PATH;
		} else {
			return -1;
		}

		if (uid != null) {
			url += uid + UPDATE_PATH;
		} else {
			return -1;
		}

		Logger.debug("Sending UpdateUser request");

		return sendGetRequest(url, region, params);
	}

	/**
	 * Sends event request
	 * 
	 * @param isSecure
	 * @param eventName
	 * @param appId
	 * @param region
	 * @param params
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public int sendEvent(boolean isSecure, EventName eventName, String appId,
			Region region, HashMap<String, String> params) {

		// Same host choice as sendUpdateUser; the path is appId, "/event/", the event label and
		// "/create", so EventName.open with appId A gives "/2.0/app/A/event/open/create" after the
		// host.
		String url = isSecure ? HTTPS_PREFIX : HTTP_PREFIX;

		switch (region) {
		case EU:
			url += Constants.REGION_EU + MAPX_HOST_SUFFIX;
			break;
		case US:
			url += Constants.REGION_US + MAPX_HOST_SUFFIX;
			break;
		case DEV:
			url += Constants.REGION_DEV + MAPX_HOST_SUFFIX;
			break;
		case BR:
			url += Constants.REGION_BR + MAPX_HOST_SUFFIX;
			break;
		case SG:
			url += Constants.REGION_SG + MAPX_HOST_SUFFIX;
			break;
		}

		if (appId != null) {
			url += appId + EVENT_PATH;
		} else {
			return -1;
		}

		if (eventName != null) {
			// toString returns the label given to the enum constant.
			url += eventName.toString() + CREATE_PATH;
		} else {
			return -1;
		}

		if (eventName != null) {
			Logger.debug("Sending " + eventName.name().toUpperCase()
					+ " request");
		}

		return sendGetRequest(url, region, params);
	}

	/**
	 * Sends a get request
	 * 
	 * @param url
	 * @param region
	 * @param params
	 * @return
	 */
	public int sendGetRequest(String url, Region region,
			HashMap<String, String> params) {
		// A new client is created on every call; the status from consumeStatusCode is returned,
		// and any exception, including one from execute, leaves it at -1.
		DefaultHttpClient client = createClient();
		HttpResponse response = null;
		int statusCode = -1;

		try {
			HttpGet httppost = null;
			List<SortableNameValuePair> data = newEventList();

			/* Building parameters */
			if (params.size() > 0) {

				// Replacing dg value at each request
				if (params.containsKey(Constants.KEY_DG)) {
					String currDate = DeviceInfo.getCurrentTimestamp();
					if (currDate != null) {
						params.put(Constants.KEY_DG, currDate);
					}
				}

				// Pairs follow HashMap iteration order; they are not sorted here.
				Iterator it = (params.entrySet()).iterator();
				while (it.hasNext()) {
					@SuppressWarnings("unchecked")
					Map.Entry<String, String> pair = (Map.Entry<String, String>) it
							.next();
					String key = pair.getKey();
					String value = pair.getValue();
					// Entries with a null key, or a null or empty value, are left out of the
					// query.
					if ((key != null) & (value != null && value.length() > 0)) {
						data.add(new SortableNameValuePair(key, value));
					}
				}
			}

			// With no pairs the encoded string is empty and the URL ends in a bare "?".
			String endodedparams = URLEncodedUtils.format(data, HTTP.UTF_8);
			url += "?" + endodedparams;

			// The override is applied after the query is appended, so the query survives the host
			// swap.
			httppost = new HttpGet(applyHostOverride(url));
			httppost.setHeader(
					HEADER_CONTENT_TYPE,
					"application/x-www-form-urlencoded;charset=UTF-8");
			response = client.execute(httppost);
			statusCode = consumeStatusCode(response);

		} catch (Exception e) {
			Logger.error("Post Session Exception Error: " + e.toString());
		}
		return statusCode;
	}

	/**
	 * Sends servicestatus request
	 * 
	 * @param isSecure
	 * @param appId
	 * @param region
	 * @return
	 */
	public String fetchServiceStatus(boolean isSecure, String appId,
			Region region) {

		// Uses the "-ma" host suffix rather than the "-mapx" one used by events and user updates;
		// a null appId returns null without any request.
		String url = isSecure ? HTTPS_PREFIX : HTTP_PREFIX;

		switch (region) {
		case EU:
			url += Constants.REGION_EU + MA_HOST_SUFFIX;
			break;
		case US:
			url += Constants.REGION_US + MA_HOST_SUFFIX;
			break;
		case DEV:
			url += Constants.REGION_DEV + MA_HOST_SUFFIX;
			break;
		case BR:
			url += Constants.REGION_BR + MA_HOST_SUFFIX;
			break;
		case SG:
			url += Constants.REGION_SG + MA_HOST_SUFFIX;
			break;
		}

		if (appId != null) {
			url += appId + ANALYTICS_STATUS_PATH;
		} else {
			return null;
		}

		DefaultHttpClient client = createClient();
		HttpResponse response = null;
		String responseBody = null;

		try {
			HttpGet httpget = null;
			Logger.debug("Sending ServiceStatus request");
			httpget = new HttpGet(applyHostOverride(url));
			response = client.execute(httpget);
			// Any exception is logged and leaves responseBody null, as does any status other than
			// 200 or 404.
			responseBody = readResponseBody(response);
		} catch (Exception e) {
			Logger.error("Post Session Exception Error: " + e.toString());
		}

		return responseBody;
	}
}
