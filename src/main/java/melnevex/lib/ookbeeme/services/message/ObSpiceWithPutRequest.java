/*
 * Adds a plain HttpClient PUT path to the base request. getDefaultHttpClient sends a PUT built
 * from the URL and the base's token, app code, token version and device id, then returns the reply
 * body as a JSONObject. Subclasses still supply loadDataFromNetwork themselves.
 */
package melnevex.lib.ookbeeme.services.message;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.AppUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public abstract class ObSpiceWithPutRequest<T> extends BaseMelnevexRequest<T> {

	public ObSpiceWithPutRequest(String url, Class<T> clazz, String appCode) {
		super(url, clazz, appCode);
	}

	protected JSONObject getDefaultHttpClient() throws Exception {

		HttpClient client = new DefaultHttpClient();
		HttpResponse response = client.execute(getHttp());
		int responseStatus = response.getStatusLine().getStatusCode();

		// Only 200 counts as success. Any other status, including other 2xx codes, ends in a bare
		// Exception with no message.
		if (responseStatus == HttpStatus.SC_OK) {

			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			if (isResultGzip(entity))
				is = new GZIPInputStream(is);
			byte[] bResult = AppUtils.readAllBytes(is);
			is.close();

			String uresult = new String(bResult, "UTF-8");
			return (new JSONObject(uresult));
		} else {
			throw new Exception();

		}

	}

	private boolean isResultGzip(HttpEntity entity) {
		Header header = entity.getContentEncoding();
		if (header == null || header.getValue() == null)
			return false;

		String headerValue = header.getValue();
		// The match is exact and case-sensitive: "gzip" decompresses, while "GZIP" or a list such
		// as "gzip, br" is read as plain bytes.
		if (headerValue != null && headerValue.equals("gzip"))
			return true;
		else
			return false;
	}

	private HttpPut getHttp() {
		HttpPut httpPut = null;
		httpPut = new HttpPut(getUrl());
		if (mAuthorizeToken != null) {

			// A token abc gives the header value Token token="abc".
			httpPut.addHeader("Authorization", "Token" + " " + "token=" + "\"" + mAuthorizeToken + "\"");
		}
		if (mAppCode != null) {

			httpPut.addHeader("Melnevex-AppCode", mAppCode);
		}
		// A version of 0 or below is left out, so requests built with version 0 send no
		// TokenVersion header.
		if (mTokenVersion > 0) {

			httpPut.addHeader("TokenVersion", mTokenVersion + "");
		}
		if (mDeviceId != null) {

			httpPut.addHeader("DeviceId", mDeviceId);
		}
		return httpPut;
	}

}
