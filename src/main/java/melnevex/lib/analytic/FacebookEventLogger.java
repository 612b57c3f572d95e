/*
 * Sends Facebook app events through AppEventsLogger, building a new logger for the given app id on
 * every call. Each entry point drops the event silently when the app id is empty or the context is
 * null. The registration, purchase and checkout helpers fill a Bundle with the SDK's standard
 * parameter names plus the custom "Package ID" key, while logEventWithParams converts a string map
 * and renames two time-spent keys on the way.
 */
package melnevex.lib.analytic;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

public class FacebookEventLogger 
{
	public static final String SUBSCRIPTION = "Subscription";
	public static final String PACKAGE_ID = "Package ID";

	private static FacebookEventLogger instance;
	/**
	 * Created on first call and shared afterwards; the class holds no state, so the instance only
	 * groups the methods.
	 */
	public static FacebookEventLogger getInstance()
	{
		if (instance == null) {
			instance = new FacebookEventLogger();
		}
		return instance;
	}
	
    public void logEvent2(Context context, String APP_ID, String name) {
    	if (TextUtils.isEmpty(APP_ID) || context == null) {
    		return;
    	}
        AppEventsLogger logger = AppEventsLogger.newLogger(context, APP_ID);
        logger.logEvent(name);
    }
    
    public void logEventWithParams(Context context, String APP_ID, String name, Map<String,String> params) 
    {
    	if (TextUtils.isEmpty(APP_ID) || context == null) {
    		return;
    	}
    	
        AppEventsLogger logger = AppEventsLogger.newLogger(context, APP_ID);
        logger.logEvent(name, toBundle(params));
    }
    
    private void logEventWithBundle(Context context, String APP_ID, String name, Bundle params) {
    	if (TextUtils.isEmpty(APP_ID) || context == null) {
    		return;
    	}
    	
        AppEventsLogger logger = AppEventsLogger.newLogger(context, APP_ID);
        logger.logEvent(name, params);
    }
    
    private void logValueEvent(Context context, String APP_ID, String name, double value, Bundle params) {
    	if (TextUtils.isEmpty(APP_ID) || context == null) {
    		return;
    	}
    	
        AppEventsLogger logger = AppEventsLogger.newLogger(context, APP_ID);
        // The value goes to the logger as the amount summed for the event, separate from the
        // Bundle parameters.
        logger.logEvent(name, value, params);
    }
    
    /**
     * Every map entry becomes a string extra under its mapped name, for example "Time spent (s)"
     * becomes "Time spent second". If a raw key and a renamed key end up with the same name, the
     * one iterated later overwrites the other.
     */
    private Bundle toBundle(Map<String, String> params) {
    	Bundle b = new Bundle();
    	for (String key : params.keySet()) {
    		b.putString(mapParamName(key), params.get(key));
    	}
    	return b;
    }
    
    private String mapParamName(String key) {
    	if ("Time spent (s)".equals(key)) {
    		return "Time spent second";
    	} else if ("Time spent [bucketed]".equals(key)) {
    		return "Time spent bucketed";
    	}
    	return key;
    }
    
    public void logRegistration(Context context, String APP_ID, String method) {
    	Bundle params = new Bundle();
    	params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, method);
    	logEventWithBundle(context, APP_ID, AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
    }
    
    /**
     * The purchase amount travels as the event value rather than inside the Bundle; content type
     * and currency use the SDK's standard keys.
     */
    public void logPurchase(Context context, String APP_ID, String contentType, String packageID, String currency, double value) {
    	Bundle params = new Bundle();
    	params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
    	params.putString(PACKAGE_ID, packageID);
    	params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
    	logValueEvent(context, APP_ID, AppEventsConstants.EVENT_NAME_PURCHASED, value, params);
    }
    
    public void logInitiatedCheckout(Context context, String APP_ID, String contentType, String packageID, String currency, double value) {
    	Bundle params = new Bundle();
    	params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
    	params.putString(PACKAGE_ID, packageID);
    	params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
    	logValueEvent(context, APP_ID, AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, value, params);
    }
}
