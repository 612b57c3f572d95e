/*
 * Sends a PUT with {"uploadKey": key} and the signed-in session's token, then reads back a
 * SuccessResult wrapped as SuccessResultService. The request goes through a new OkHttp client
 * built on each call rather than the Spring template, and it decompresses gzip bodies itself.
 * Every failure, including a reply without a data object, ends as a bare Exception after the cause
 * is printed.
 */
package melnevex.lib.ookbeeme.service.account2;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

import melnevex.lib.AppUtils;
import melnevex.lib.ookbeeme.service.UserManager;

public class UploadService extends AuthorizedService {

	private AuthToken callback;
	private String uploadKey;

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return upload();
	}

	public UploadService(String serverUrl, String tag, AuthToken callback,
			String uploadKey) {
		super(SuccessResultService.class, serverUrl, callback);
		this.callback = callback;
		this.uploadKey = uploadKey;
	}

	public SuccessResultService upload() throws Exception {
		
		try {

			JSONObject body = new JSONObject();
			try {
				body.put("uploadKey", this.uploadKey);
			} catch (Exception e) {
			}
			com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();
			com.squareup.okhttp.MediaType mediaType = com.squareup.okhttp.MediaType
					.parse("application/json; charset=utf-8");
			// The Authorization header takes the session's current access token at upload time,
			// formatted as Token token="...".
			com.squareup.okhttp.Response response = client.newCall(new com.squareup.okhttp.Request.Builder()
					.url(getUrl())
					.put(com.squareup.okhttp.RequestBody.create(mediaType,
							body.toString()))
					.header("User-Agent", "OkHttp Headers.java")
					.addHeader("Accept", "application/json")
					.addHeader("Accept-Encoding", "gzip")
					.addHeader("Authorization",
							("Token token=\"" + UserManager.getInstance()
									.getSession().getAccount().getToken().getAccessToken() + "\""))

					.build()).execute();

			if (!response.isSuccessful()) {
				throw new IOException("Unexpected code " + response);
			}
			InputStream in = response.body().byteStream();

			// Gzip is requested explicitly, so the body is unwrapped here when Content-Encoding
			// says gzip.
			if (isResponseGzip(response.headers())) {
				in = new GZIPInputStream(in);
			}
			byte[] byteResult = AppUtils.readAllBytes(in);
			in.close();
			String result = new String(byteResult, "UTF-8");

			JSONObject res_json = new JSONObject(result);

			if (res_json.has("data")) {
				SuccessResultService resUrl = new SuccessResultService();
				resUrl.setData(new SuccessResult(res_json
						.getJSONObject("data")));
				return resUrl;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached after any caught exception, or when the reply has no data object.
		throw new Exception();
	}

	@Override
	protected boolean isResponseGzip(com.squareup.okhttp.Headers headers) {
		// Exact, case-sensitive match: a header value of gzip yields true, while GZIP or a missing
		// header yields false.
		String value = headers.get("Content-Encoding");
		if (value != null) {
			return value.equals("gzip");
		} else {
			return false;
		}
	}
}
