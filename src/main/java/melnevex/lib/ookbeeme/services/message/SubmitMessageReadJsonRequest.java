/*
 * Marks a message read by sending a PUT through OkHttp, with headers added by the base's
 * addOkHttpHeaderTemplete. The reply is gunzipped when its headers call for it, decoded as UTF-8
 * and parsed. Its "data" object becomes a SubmitMessageReadInfo wrapped in a
 * SubmitMessageReadCore.
 */
package melnevex.lib.ookbeeme.services.message;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.AppUtils;

import org.json.JSONObject;

public class SubmitMessageReadJsonRequest extends BaseMelnevexRequest<SubmitMessageReadCore> {
	private String mToken;
	private String mAppCode;
	private int mTokenVersion;
	private String mDeviceId;

	public SubmitMessageReadJsonRequest(String url, String appCode, String token, int tokenVersion, String deviceId) {
		super(url, SubmitMessageReadCore.class, appCode);
		mAppCode = appCode;
		mToken = token;
		mTokenVersion = tokenVersion;
		mDeviceId = deviceId;
		setAuthorzieToken(token);
		setTokenVersion(tokenVersion);
		setDeviceId(deviceId);
	}

	@Override
	public SubmitMessageReadCore loadDataFromNetwork() throws Exception {

		// Every failure inside is printed and swallowed, and the method then falls through to a
		// bare Exception, so callers never see the original cause.
		try {
			// the request body is an empty JSON object
			JSONObject testJson = new JSONObject();

			MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			OkHttpClient client = new OkHttpClient();
			Request.Builder newBuilder = new Request.Builder();

			Response response = client.newCall(addOkHttpHeaderTemplete(newBuilder.url(getUrl()).put(RequestBody.create(JSON, testJson.toString()))))
					.execute();
			// OkHttp's isSuccessful accepts only status codes 200 to 299.
			if (!response.isSuccessful()) {
				throw new IOException("Unexpected code " + response);
			}

			InputStream is = response.body().byteStream();
			if (isResponseGzip(response.headers()))
				is = new GZIPInputStream(is);
			byte[] bResult = AppUtils.readAllBytes(is);
			is.close();

			String uresult = new String(bResult, "UTF-8");
			JSONObject jResult = new JSONObject(uresult);
			// A reply without a "data" key returns nothing here and also ends in the bare
			// Exception below.
			if (jResult.has("data")) {
				SubmitMessageReadCore data = new SubmitMessageReadCore();
				data.setData(new SubmitMessageReadInfo(jResult.getJSONObject("data")));
				return data;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		throw new Exception();
	}
}
