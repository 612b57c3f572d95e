/*
 * Builds JSON POST requests against a second service base URL: TAC confirmation, registration by
 * credentials or by reference id, and external social-account authentication. Each method fills a
 * JSONObject, wraps it in a JsonPostTask with the matching path and result converter, and returns
 * the request without executing it.
 */
package melnevex.lib.request;

import java.net.MalformedURLException;
import java.net.URL;

import melnevex.lib.data.CelcomInfo;
import melnevex.lib.data.ExternalAuthenInfo;
import melnevex.lib.data.RegisterCelcomInfo;
import melnevex.lib.data.converter.BaseResultCelcomConverter;
import melnevex.lib.data.converter.ExternalAuthenConverter;
import melnevex.lib.data.converter.RegisterCelcomConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class CelcomAuthApi {

	private static final String EXTERNAL_AUTH_PATH = "ExternalAuthentication";
	private static final String REGISTER_PATH = "RegisterNewUser";
	private static final String CONFIRM_TAC_PATH = "ConfirmTAC";

	public enum SocialAccountType { Facebook, Twitter }
	
	private URL baseUrl;
	
	/**
	 * A malformed URL only prints a stack trace, leaving baseUrl null for every request built
	 * afterwards.
	 */
	public CelcomAuthApi() {
		try {
			baseUrl = new URL(ServiceUrls.getCelcomUrl());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	public BaseRequest<CelcomInfo> confirmTac(String username, String tac) {
		JSONObject payload = new JSONObject();
		// put throws only for a null key or a non-finite number; every key here is a constant and
		// every value is a string, so the empty catches below are not reached.
		try {
			payload.put("username", username);
			payload.put("tac", tac);
		} catch (JSONException e) {}
		
		BaseRequest<CelcomInfo> retVal = new JsonPostTask<CelcomInfo>(baseUrl, CONFIRM_TAC_PATH, payload, 
				new BaseResultCelcomConverter(), null);

		return retVal;
	}
	
	public BaseRequest<RegisterCelcomInfo> registerUser(String username, String password, String msisdn, String appCode) {
		JSONObject payload = new JSONObject();
		try {
			payload.put("username", username);
			payload.put("password", password);
			payload.put("msisdn", msisdn);
			payload.put("appCode", appCode);
		} catch (JSONException e) {}
		
		BaseRequest<RegisterCelcomInfo> retVal = new JsonPostTask<RegisterCelcomInfo>(baseUrl, REGISTER_PATH, payload, 
				new RegisterCelcomConverter(), null);

		return retVal;
	}
	
	public BaseRequest<ExternalAuthenInfo> authenticateExternal(String accessToken, String signature, String applicationCode, SocialAccountType accountType) {
		JSONObject payload = new JSONObject();
		try {
			payload.put("accessToken", accessToken);
			payload.put("signature", signature);
			payload.put("applicationCode", applicationCode);
			// name() sends the enum constant's exact spelling; a null accountType throws
			// NullPointerException here, outside the catch.
			payload.put("accountType", accountType.name());
		} catch (JSONException e) {}
		
		BaseRequest<ExternalAuthenInfo> retVal = new JsonPostTask<ExternalAuthenInfo>(baseUrl, EXTERNAL_AUTH_PATH, payload, 
				new ExternalAuthenConverter(), null);

		return retVal;
	}
	
	/**
	 * Posts to the same registration path as registerUser, but the body holds only refId.
	 */
	public BaseRequest<RegisterCelcomInfo> registerByRefId(String refId) {
		JSONObject payload = new JSONObject();
		try {
			payload.put("refId", refId);
		} catch (JSONException e) {}
		
		BaseRequest<RegisterCelcomInfo> retVal = new JsonPostTask<RegisterCelcomInfo>(baseUrl, REGISTER_PATH, payload, 
				new RegisterCelcomConverter(), null);

		return retVal;
		
	}
}
