/*
 * Builds ready-to-run message-service requests. Each public method joins the base URL from
 * ServiceUrls with path pieces and query parameters into one string, then wraps it in a request
 * object of the matching type. Anonymous variants pass a null app code and token with token
 * version 0, while user variants pass the caller's credentials. Every request gets the device id
 * from AppUtils. The class holds no state, so its methods may be called in any order. No value is
 * URL-encoded, so ids and codes are inserted exactly as given.
 */
package melnevex.lib.ookbeeme.services.message;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.request.ServiceUrls;
import melnevex.lib.AppUtils;

public class MeClientMessageAPIServices {
	private static final String PATH_SALASH = "/";
	private static final String PATH_LOOK_NAM = ",";
	private static final String PATH_LENGTH = "&length=";
	private static final String PATH_APP_MESSAGE = "/appmessage";
	private static final String PATH_AUTODISPLAY_ONLY = "autoDisplayOnly=";
	private static final String PATH_AFTER_ID = "?afterId=";
	private static final String PATH_QUESTION = "?";
	private static final String PATH_AND = "&";
	private static final String PATH_LIMIT = "?limit=";

	private static final String PATH_USER = "/user/";
	private static final String PATH_MESSAGE = "/message";
	private static final String PATH_MESSAGES = "/messages";
	private static final String PATH_NEW_MAGAZINE_COUNT = "/newmessagecount";
	private static final String PATH_APP_CODE = "app/";
	private static final String PATH_NOTIFICATIONS = "/notifications/";

	private static final String ACTION_MSG_UNREAD_COUNT = "/unreadcount";
	private static final String ACTION_SUBMIT_MESSAGEREAD = "/read";
	private static final String ACTION_SENDER = "sender/";

	/**
	 * The base is read on every call, so a change in ServiceUrls applies to the next request
	 * built. Pieces such as "app/" and "sender/" are appended with no slash added in front.
	 */
	private String getUrlapiPath() {
		return ServiceUrls.getMessageApiUrl();
	}

	public SpringAndroidSpiceRequest<SenderCore> requestSender(String senderId) {
		// With senderId "42" the URL is base + "sender/42", and the request carries no app code or
		// token.
		return new SenderJsonRequest(getUrlapiPath() + ACTION_SENDER + senderId, null, null, 0, AppUtils.getDeviceId());
	}

	public SpringAndroidSpiceRequest<GetMessageCore> requestGetMessageInfo(String appCode, String startId, String endId, int limit,
			boolean autoDisplayOnly) {
		// With appCode "X", startId "10", endId "20", limit 5 and autoDisplayOnly true, the URL is
		// base + "app/X/messages/10,20?limit=5&autoDisplayOnly=true".
		return new GetMessageJsonRequest(getUrlapiPath() + PATH_APP_CODE + appCode + PATH_MESSAGES + PATH_SALASH
				+ startId + PATH_LOOK_NAM + endId + PATH_LIMIT + limit + PATH_AND + PATH_AUTODISPLAY_ONLY
				+ autoDisplayOnly, null, null, 0, AppUtils.getDeviceId());
	}

	public SpringAndroidSpiceRequest<GetMessageCore> requestGetUserMessageInfo(String appCode, String userId, String token,
			String startId, String endId, int limit, int tokenVersion, boolean autoDisplayOnly) {
		// Uses the same range form with "/user/{userId}" inserted after the app code, for example
		// base + "app/X/user/7/messages/10,20?limit=5&autoDisplayOnly=false".
		return new GetMessageJsonRequest(getUrlapiPath() + PATH_APP_CODE + appCode + PATH_USER + userId
				+ PATH_MESSAGES + PATH_SALASH + startId + PATH_LOOK_NAM + endId + PATH_LIMIT + limit + PATH_AND
				+ PATH_AUTODISPLAY_ONLY + autoDisplayOnly, appCode, token, tokenVersion, AppUtils.getDeviceId());
	}

	public SpringAndroidSpiceRequest<GetCountNewMessageCore> requestCountNewMessage(String appCode, int messageId) {
		// With messageId 3 and appCode "X" the URL is base + "app/X/message/3/newmessagecount".
		return new GetCountNewMessageJsonRequest(getUrlapiPath() + PATH_APP_CODE + appCode + PATH_MESSAGE + PATH_SALASH
				+ messageId + PATH_NEW_MAGAZINE_COUNT, null, null, 0, AppUtils.getDeviceId());
	}

	public SpringAndroidSpiceRequest<GetCountNewMessageCore> requestUserCountNewMessage(String appCode, String userId, String token,
			int messageId, int tokenVersion) {
		return new GetCountNewMessageJsonRequest(getUrlapiPath() + PATH_APP_CODE + appCode + PATH_USER + userId
				+ PATH_MESSAGE + PATH_SALASH + messageId + PATH_NEW_MAGAZINE_COUNT, appCode, token, tokenVersion,
				AppUtils.getDeviceId());
	}

	public SpringAndroidSpiceRequest<SubmitMessageReadCore> requestSubmitUserMessageRead(String appCode, String userId, String token,
			int messageId, int tokenVersion) {
		// Marks one user message read via base + "app/X/user/7/message/3/read", which the request
		// object sends as a PUT.
		return new SubmitMessageReadJsonRequest(getUrlapiPath() + PATH_APP_CODE + appCode + PATH_USER + userId
				+ PATH_MESSAGE + PATH_SALASH + messageId + ACTION_SUBMIT_MESSAGEREAD, appCode, token, tokenVersion,
				AppUtils.getDeviceId());
	}

	public SpringAndroidSpiceRequest<SubmitMessageReadCore> requestSubmitAppMessageRead(String appCode, String token, int messageId,
			int tokenVersion) {
		// App-wide messages use the fixed user segment 0 and the "appmessage" path, for example
		// base + "app/X/user/0/appmessage/3/read".
		return new SubmitMessageReadJsonRequest(getUrlapiPath() + PATH_APP_CODE + appCode + PATH_USER + 0
				+ PATH_APP_MESSAGE + PATH_SALASH + messageId + ACTION_SUBMIT_MESSAGEREAD, appCode, token,
				tokenVersion, AppUtils.getDeviceId());
	}

	public SpringAndroidSpiceRequest<GetNotificationsCore> requestGetUserNotificationsInfo(String appCode, String userId,
			String token, String startId, String endId, int limit, int tokenVersion) {
		// PATH_NOTIFICATIONS already ends in a slash, so the range follows it directly: base +
		// "app/X/user/7/notifications/10,20?limit=5". No autoDisplayOnly parameter is added.
		return new GetNotificationsInfoJsonRequest(getUrlapiPath() + PATH_APP_CODE + appCode + PATH_USER + userId
				+ PATH_NOTIFICATIONS + startId + PATH_LOOK_NAM + endId + PATH_LIMIT + limit, appCode,
				token, tokenVersion, AppUtils.getDeviceId());
	}

}
