/*
 * Sends the user's profile fields as a JSON PATCH with OkHttp and turns the reply into a
 * StatusResponse. loadDataFromNetwork calls postProfile. That method builds the body from the five
 * fields set in the constructor, adds the shared headers through addOkHttpHeaderTemplete, unzips
 * the reply when its headers call for it, and reads the reply's data object. Any failure, and any
 * reply without a data key, ends in a plain Exception with no message.
 */
package melnevex.lib.ookbeeme.service.account;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

import melnevex.lib.AppUtils;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.StatusResult;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.account2.MelnevexAuthService;
import melnevex.lib.v3.config.MelnevexConfig;

import org.json.JSONObject;

public class ProfileUpdateRequest extends MelnevexAuthService {
	String firstName, lastName, gender, dateOfBirth, mobilePhoneNumber;

	public ProfileUpdateRequest(String baseUrl, String firstName, String lastName, String gender, String dateOfBirth, String mobilePhoneNumber) {
		super(baseUrl, StatusResponse.class);
		this.firstName = firstName;
		this.lastName = lastName;
		this.gender = gender;
		this.dateOfBirth = dateOfBirth;
		this.mobilePhoneNumber = mobilePhoneNumber;
	}

	private static final String FIRST_NAME_KEY = "firstName";
	private static final String LAST_NAME_KEY = "lastName";
	private static final String GENDER_KEY = "gender";
	private static final String DATE_OF_BIRTH_KEY = "dateOfBirth";
	private static final String MOBILE_PHONE_NUMBER_KEY = "mobilePhoneNumber";

	@Override
	public StatusResponse loadDataFromNetwork() throws Exception {
		return postProfile();
	}

	public StatusResponse postProfile() throws Exception {
		try {
			JSONObject body = new JSONObject();
			try {
				// org.json's put drops a key whose value is null, so an unset field is left out of
				// the body rather than sent as null.
				body.put(FIRST_NAME_KEY, firstName);
				body.put(LAST_NAME_KEY, lastName);
				body.put(GENDER_KEY, gender);
				body.put(DATE_OF_BIRTH_KEY, dateOfBirth);
				body.put(MOBILE_PHONE_NUMBER_KEY, mobilePhoneNumber);
			} catch (Exception e) {

			}

			com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();

			com.squareup.okhttp.MediaType mediaType = com.squareup.okhttp.MediaType.parse("application/json; charset=utf-8");

			Request.Builder requestBuilder = new Request.Builder().url(getUrl());

			RequestBody body1 = RequestBody.create(mediaType, body.toString());

			// PATCH attaches the body before the header template runs. isSuccessful accepts only
			// 200 to 299, and any other status is thrown as an IOException that the outer catch
			// picks up.
			Response response = client.newCall(addOkHttpHeaderTemplete(requestBuilder.patch(body1))).execute();
			if (!response.isSuccessful())
				throw new IOException("Unexpected code " + response);

			// get body from response
			InputStream input = response.body().byteStream();

			// isResponseGzip decides from the response headers whether the stream must be wrapped
			// before reading.
			if (isResponseGzip(response.headers())) {
				// Stream decompression
				input = new GZIPInputStream(input);
			}

			byte[] listdata = AppUtils.readAllBytes(input);
			input.close();
			// The bytes are decoded as UTF-8 and must form a JSON object, or the JSONObject
			// constructor throws.
			String str = new String(listdata, "UTF-8");

			JSONObject jsonObject = new JSONObject(str);

			// Only the data object is kept. A reply such as {"data":{...}} returns a
			// StatusResponse, while a reply without "data" falls through to the throw at the end.
			if (jsonObject.has("data")) {
				StatusResponse oResponse = new StatusResponse();
				oResponse.setData(new StatusResult(jsonObject.getJSONObject("data")));
				return oResponse;
			}

		} catch (Exception e) {
			// Errors are printed here, not rethrown, so the caller receives only the bare
			// Exception below.
			e.printStackTrace();
		}
		throw new Exception();
	}

	/**
	 * Prepares an HttpURLConnection for the same PATCH. It sets a JSON content type, accepts gzip,
	 * and adds the current session's access token in a Token header and the app version. It adds
	 * the REST API key only when one is configured, then writes the JSON body.
	 */
	private void configurePatchConnection(HttpURLConnection connection) throws IOException {
		// set http mode to patch
		connection.setRequestMethod("PATCH");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip");
		// The access token comes from UserManager's current session, so a session with an account
		// must exist.
		connection.addRequestProperty("Authorization", "Token token=\"" + UserManager.getInstance().getSession().getAccount().getToken().getAccessToken() + "\"");
		connection.addRequestProperty("Melnevex-Me-App-Version", MelnevexConfig.getInstance().getAppVersion());
		if (MelnevexConfig.getInstance().getRestAPIKey() != null) {
			connection.addRequestProperty("Melnevex-Me-Rest-API-Key", MelnevexConfig.getInstance().getRestAPIKey());
		}
		// create json object
		JSONObject body = new JSONObject();
		try {
			body.put(FIRST_NAME_KEY, firstName);
			body.put(LAST_NAME_KEY, lastName);
			body.put(GENDER_KEY, gender);
			body.put(DATE_OF_BIRTH_KEY, dateOfBirth);
			body.put(MOBILE_PHONE_NUMBER_KEY, mobilePhoneNumber);
		} catch (Exception e) {

		}
		// convert json string to bytes
		byte[] contentBytes = body.toString().getBytes();
		// Content-Length is the byte count of the encoded body. It is set before output is enabled
		// and the bytes are written, because headers cannot change once the stream is open.
		connection.setRequestProperty("Content-Length", Integer.toString(contentBytes.length));
		connection.setDoOutput(true);
		connection.getOutputStream().write(contentBytes);
	}
}
