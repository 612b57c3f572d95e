/*
 * Changes the signed-in user's password with an authenticated PUT whose JSON body carries the old
 * and new passwords, and turns the reply into a StatusResponse. The constructor captures the
 * session's access token. loadDataFromNetwork calls changePassword, which writes the body in a
 * RequestCallback and reads the reply in a ResponseExtractor. Any reply without a "data" object,
 * including one that is not JSON, comes back as a failed status rather than an exception.
 */
package melnevex.lib.ookbeeme.service.account2;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import melnevex.lib.AppUtils;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.StatusResult;
import melnevex.lib.ookbeeme.service.UserManager;

public class ChangePasswordService extends BaseMelnevexRequest {

	private String oldPassword;
	private String newPassword;

	public ChangePasswordService(String serverUrl, String tag, String oldPassword, String newPassword) 
	{
		super(serverUrl, StatusResponse.class, tag);
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.setTokenVersion(2);
		this.setAuthorzieToken(UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
	}


	@Override
	public Object loadDataFromNetwork() throws Exception {
		return changePassword();
	}

	public StatusResponse changePassword() throws Exception {
		final JSONObject body = new JSONObject();

		body.put("authorizationMethod", "oldpassword");
		body.put("oldpassword", oldPassword);
		body.put("password", newPassword);

		return (StatusResponse) getCustomHeaderRest().execute(getUrl(), org.springframework.http.HttpMethod.PUT,
			new org.springframework.web.client.RequestCallback() {
				@Override
				public void doWithRequest(org.springframework.http.client.ClientHttpRequest request) throws IOException {
					// body.toString() gives the JSON text, for example
					// {"authorizationMethod":"oldpassword","oldpassword":"a","password":"b"} in
					// some key order, written as raw bytes.
					request.getBody().write(body.toString().getBytes());
				}
			}, new org.springframework.web.client.ResponseExtractor() {

				@Override
				public Object extractData(org.springframework.http.client.ClientHttpResponse response) throws IOException {																		
					return parseResponse(response);
				}
				
				public StatusResponse parseResponse(org.springframework.http.client.ClientHttpResponse response) throws IOException
				{
					// The whole stream is read into memory and closed before it is decoded as
					// UTF-8.
					InputStream in = response.getBody();
					byte[] byteResult = AppUtils.readAllBytes(in);
					in.close();
					String result = new String(byteResult, "UTF-8");

					
					JSONObject res_json;
					try {
						res_json = new JSONObject(result);
						// A reply with a data object is wrapped as it is, so its success flag
						// comes from the server.
						if (res_json.has("data")) {
							StatusResponse stResponse = new StatusResponse();
							stResponse.setData(new StatusResult(res_json
									.getJSONObject("data")));
							return stResponse;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Reached when data is missing or parsing failed; callers then see success
					// false instead of an error.
					StatusResponse stResponse = new StatusResponse();
					StatusResult stResult = new StatusResult();
					stResult.setSuccess(false); // set status=false manually,
												// because no data be responsed
					stResponse.setData(stResult);
					return stResponse;
				}
			});

	}
}
