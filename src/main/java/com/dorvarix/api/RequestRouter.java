/*
 * Chooses the ApiClient call for a request's operation and turns the service-status reply into a
 * ServiceStatus. route returns the status code from the client, or -1 for operations it does not
 * handle. fetchServiceStatus returns null when there is no reply or when parsing fails.
 */
package com.dorvarix.api;

import android.net.ParseException;

import com.dorvarix.model.ServiceStatus;
import com.dorvarix.network.ApiClient;
import com.dorvarix.network.Constants;
import com.dorvarix.response.ApiResponseParser;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class RequestRouter {

	public int route(boolean debugMode, Constants.Operation type,
			Constants.EventName category, String sessionId,
			Constants.Region environment, HashMap<String, String> headers) {
		ApiClient apiClient = new ApiClient();
		int status;
		if(type.equals(Constants.Operation.EVENT_CREATE))
			status = apiClient.sendEvent(debugMode, category, sessionId, environment, headers);
		else if(type.equals(Constants.Operation.USER_UPDATE)){
			// For user updates, the "u" entry holds the URL pattern. It is removed from the
			// caller's map in place before the other entries are passed on, so a later call with
			// the same map no longer finds it.
			String urlPattern = headers.get("u");
			headers.remove("u");
			status = apiClient.sendUpdateUser(debugMode, urlPattern, sessionId, environment, headers);
		}else
			status = -1;
			
		return status;
	}

	public ServiceStatus fetchServiceStatus(boolean debugMode,
			String sessionId, Constants.Region environment) {
		ApiClient apiClient = new ApiClient();
		ApiResponseParser p=new ApiResponseParser();
		String jsonString =apiClient.fetchServiceStatus(debugMode, sessionId, environment);
		// A null reply skips parsing and falls through to return null.
		if(jsonString!=null){
			try {
				return p.parseApiResponse(jsonString);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
