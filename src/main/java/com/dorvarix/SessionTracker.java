/*
 * A process-wide singleton that records the app's lifecycle (install, update, open) and user
 * events as short-keyed string maps, adds device, location and referrer data, and passes each map
 * as a Request to a RequestSender. startSession must run first: it stores the api key, region and
 * listener, marks the session open, reads the WebView user agent and starts S4MService, whose
 * timer then calls trackAppLaunch, saveSessionTime and checkServiceStatus. State is shared through
 * the S4M_Shared_Prefs preferences: firstrun, app_version, crm_app_id, service_status,
 * next_date_value and referrerId. A background DateCheckThread refreshes service_status from the
 * server, and most track methods return early when that flag is false.
 */
package com.dorvarix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorvarix.api.RequestRouter;
import com.dorvarix.api.SessionStore;
import com.dorvarix.callbacks.StatusListener;
import com.dorvarix.model.KeyValue;
import com.dorvarix.model.Product;
import com.dorvarix.model.Request;
import com.dorvarix.model.ServiceStatus;
import com.dorvarix.model.StringPair;
import com.dorvarix.model.StringTriple;
import com.dorvarix.model.StringValue;
import com.dorvarix.model.UserProfile;
import com.dorvarix.network.Constants;
import com.dorvarix.util.DeviceInfo;
import com.dorvarix.util.Logger;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SessionTracker {
	/**
	 * Logged by isInitialized whenever sessionState is still closed.
	 */
	private static String SESSION_NOT_INIT_MESSAGE = "Session must be intialized use init method";
	/**
	 * Every preference read and write in this class goes through getPreferences, which opens this
	 * one private file.
	 */
	private static final String PREFS_NAME = "S4M_Shared_Prefs";
	/**
	 * Only startSession sets the open state; endSession and resetSession return it to closed.
	 */
	private static final int SESSION_STATE_CLOSED = 0;
	private static final int SESSION_STATE_OPEN = 1;
	/**
	 * Distinct codes that trackAppLaunch chooses between and handleInstallState switches on.
	 */
	private static final int INSTALL_STATE = 11;
	private static final int OPEN_STATE = 22;
	private static final int UPDATE_STATE = 33;
	/**
	 * Starting closed makes every isInitialized check fail until startSession has run.
	 */
	private int sessionState = SESSION_STATE_CLOSED;
	private int lifecycleEvent = INSTALL_STATE;
	private String apiKey;
	private static SessionTracker instance;
	private Context appContext;
	private String deviceId;
	private String userId;
	private int dispatchDelay;
	/**
	 * -1 means unset: addSessionInfo leaves out uf and ug while a coordinate equals -1, so a
	 * coordinate of exactly -1 is never sent.
	 */
	private float latitude = -1f;
	private float longitude = -1f;
	private String installerId;
	private boolean secure;
	private boolean debugEnabled;
	/**
	 * Stays 0 until setSessionTimeout is called; handleInstallState passes it to
	 * SessionStore.isSessionValid.
	 */
	private int sessionTimeoutMs;
	/**
	 * Set by startSession and sent as da by addDeviceInfo; it is null if no session was started.
	 */
	private String userAgent;
	/**
	 * Built in the constructor; trackEvent rebuilds it from the stored api key, region and secure
	 * flag if it is ever null.
	 */
	private RequestSender eventDispatcher;
	/**
	 * Holds the single status-check thread; checkStatusFromServer replaces it only once it has
	 * stopped running.
	 */
	private DateCheckThread dateCheckThread;
	private StatusListener callback = null;
	private com.dorvarix.network.Constants.Region serverType;

	/**
	 * Private so that getInstance is the only way to build one; the context is kept as given and
	 * used for preferences, services and the WebView.
	 */
	private SessionTracker(Context context) {

		this.appContext = context;
		eventDispatcher = new RequestSender(this.appContext);
	}

	/**
	 * Sets the callback listener to receive updates on the state of the app
	 * lifecycle
	 * 
	 * @param callback
	 *            {@link StatusListener}
	 */
	public void setCallback(StatusListener callback) {
		// startSession also calls this with its own argument, so the four-argument startSession
		// clears a listener set earlier.
		this.callback = callback;
	}

	/**
	 * Returns an instance of this tracker. To fully initialize the app call
	 * method startSession
	 * 
	 * @param context
	 *            application context
	 * @return {@link SessionTracker}
	 */
	public static synchronized SessionTracker getInstance(Context context) {
		// A null context fails here even when an instance already exists.
		if (context == null) {
			throw new IllegalArgumentException("context cannot be null");
		}
		// The context only matters on the first call; later calls return the existing tracker and
		// ignore their argument.
		if (instance == null) {
			instance = new SessionTracker(context);
		}
		return instance;
	}

	/**
	 * Refusing clone keeps a second tracker from sharing the singleton's state.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Starts a new session with default setting
	 * 
	 * @param apiKey
	 *            api key
	 * @param type
	 *            {@link Constants.Region}
	 * @param debugEnabled
	 *            true for debug mode, false otherwise
	 * @param secure
	 *            true for secure mode, false otherwise
	 */
	public void startSession(String apiKey, Constants.Region type, boolean debugEnabled, boolean secure) {
		// Delegates with a null listener, which replaces any listener already set.
		startSession(apiKey, type, debugEnabled, secure, null);
	}

	/**
	 * Starts a new session and initialize it with given settings
	 * 
	 * @param apiKey
	 *            api key
	 * @param type
	 *            {@link Constants.Region}
	 * @param debugEnabled
	 *            true for debug mode, false otherwise
	 * @param secure
	 *            true for secure mode, false otherwise
	 * @param callback
	 *            {@link StatusListener} optional
	 */
	public void startSession(String apiKey, Constants.Region type, boolean debugEnabled, boolean secure, StatusListener callback) {
		// A null context is only logged here; the later WebView and service calls still use it.
		if (appContext == null) {
			Logger.error("context cannot be null");
		}
		// The debug and secure flags are stored only while the static instance is set; Logger is
		// re-initialised with the debug flag.
		if (instance != null) {
			this.debugEnabled = debugEnabled;
			Logger.initialize(this.debugEnabled);
			this.secure = secure;
		}
		setApiKey(apiKey);
		setServerType(type);
		setCallback(callback);
		// The state is opened before anything is sent, so the track methods called from here on
		// pass isInitialized.
		sessionState = SESSION_STATE_OPEN;
		if (eventDispatcher == null) {
			eventDispatcher = new RequestSender(appContext);
		}
		// The dispatcher receives the api key, the region and the secure flag before any request
		// can go through it.
		if (eventDispatcher != null) {
			eventDispatcher.setSessionId(apiKey);
			eventDispatcher.setEnvironment(type);
			eventDispatcher.setDebugMode(this.secure);
		}
		// Android requires a WebView to be created on the main thread, so startSession must be
		// called from there.
		WebView webview = new WebView(appContext);
		WebSettings settings = webview.getSettings();
		userAgent = settings.getUserAgentString();
		// From now on S4MService polls the foreground state every two seconds and drives
		// trackAppLaunch and checkServiceStatus.
		startMonitorService(appContext);
	}

	private void startMonitorService(Context context) {
		Intent serviceIntent = new Intent(context, S4MService.class);
		context.startService(serviceIntent);
	}

	/**
	 * Stopping the service alone does not end the checks; cancelling the static timer does.
	 */
	private void stopMonitorService(Context context) {
		Intent serviceIntent = new Intent(context, S4MService.class);
		context.stopService(serviceIntent);
		S4MService.getMonitorTimer().cancel();
	}

	/**
	 * Fills the map in place with timestamp, app version, user agent, brand, model, screen size,
	 * density, OS build date, language, OS name and release, build id and device uuid, then
	 * location and user id; the map must not be null because df and several other keys are put
	 * without a check.
	 */
	@SuppressLint("NewApi")
	private void addDeviceInfo(HashMap<String, String> data) {
		if (appContext != null) {
			String timestamp = DeviceInfo.getCurrentTimestamp();
			if (timestamp != null)
				data.put("ea", timestamp);
		}
		if (appContext != null) {
			String version = DeviceInfo.getAppVersionName(appContext);
			if (version != null)
				data.put("eb", version);
		}

		if (appContext != null)
			data.put("da", userAgent);

		if (data != null)
			data.put("db", DeviceInfo.getBrand());

		if (data != null)
			data.put("dc", DeviceInfo.getModel());
		if (data != null) {
			Point size = DeviceInfo.getScreenSize(appContext);
			if (size != null) {
				int width = size.x;
				int height = size.y;
				data.put("dd", String.valueOf(width));
				data.put("de", String.valueOf(height));
			}
		}
		data.put("df", String.valueOf(DeviceInfo.getDensity(appContext)));

		if (data != null) {
			// Build.TIME is the build time of the OS image in milliseconds, formatted by
			// DeviceInfo.
			long time = Build.TIME;
			Date date = new Date(time);
			data.put("dg", DeviceInfo.formatDate(date));
		}

		String lang = Locale.getDefault().getLanguage();
		if (lang != null)
			data.put("dh", lang);

		data.put("di", "Android");

		data.put("dj", Build.VERSION.RELEASE);

		if (data != null) {
			data.put("dk", DeviceInfo.getBuildId());
		}
		if (data != null)
			data.put("ub", DeviceInfo.buildDeviceUuid(appContext));

		// Location comes before ue, so a map carries uf and ug only when coordinates have been
		// set.
		addSessionInfo(data);
		if (getUserId() != null) {
			if (data != null)
				data.put("ue", getUserId());
		}
	}

	/**
	 * Used only on the install path, adding compression, the default charset name and the carrier
	 * and operator names.
	 */
	@SuppressLint("DefaultLocale")
	private void addLocaleInfo(HashMap<String, String> data) {
		data.put("dm", "gzip");
		// Lowercased with the default locale, which the DefaultLocale suppression on this method
		// allows.
		String charset = Charset.defaultCharset().displayName().toLowerCase();
		if (charset != null)
			data.put("dn", charset);
		if (data != null)
			data.put("do", DeviceInfo.getCarrierName(appContext));
		if (data != null)
			data.put("dp", DeviceInfo.getOperatorName(appContext));
	}

	/**
	 * Tracks first install or update
	 */
	public void trackAppLaunch() {

		// Decides between install, update and open from the stored firstrun flag and version, then
		// reports through handleInstallState. S4MService calls this on every foreground tick and
		// saves the session time right after, so the open check sees the previous tick's
		// timestamp.
		if (!isInitialized())
			return;
		SharedPreferences settings = getPreferences(appContext);
		boolean firstRun = settings.getBoolean("firstrun", true);
		String versionName = DeviceInfo.getAppVersionName(appContext);
		// firstrun defaults to true, so a fresh preferences file always takes the install path;
		// handleInstallState then commits firstrun as false and stores the version.
		if (firstRun) {
			Logger.info("First run then call onInstall");
			if (versionName != null) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("app_version", versionName);
			}
			lifecycleEvent = INSTALL_STATE;
		} else {
			// Example: stored "1.2" and current "1.3" gives UPDATE, stored "1.3" and current "1.3"
			// (case ignored) gives OPEN, and no stored version gives UPDATE.
			String storedVersion = settings.getString("app_version", null);
			if (storedVersion == null) {
				lifecycleEvent = UPDATE_STATE;
			} else if (!storedVersion.equalsIgnoreCase(versionName)) {
				lifecycleEvent = UPDATE_STATE;
			} else {
				lifecycleEvent = OPEN_STATE;
			}
		}
		handleInstallState(lifecycleEvent);
	}

	/**
	 * Tracks a purchase event
	 * 
	 * @param product
	 *            {@link Product}
	 */
	public void trackPurchase(Product product) {
		// Like the other track methods, this sends nothing before startSession or while the server
		// flag service_status is false.
		if (!isInitialized())
			return;
		if (!isServiceEnabled())
			return;
		HashMap<String, String> data = new HashMap<String, String>();

		// A price of -1 counts as unset; a null product still sends an event carrying only
		// location, the app id, the session id and the timestamp.
		if (product != null && product.getPrice() != -1f)
			data.put("ef", String.valueOf(product.getPrice()));

		if (product != null && product.getTitle() != null)
			data.put("ec", product.getTitle());

		if (product != null && product.getType() != null)
			data.put("ed", product.getType().toString());

		if (product != null && product.getImageUrl() != null)
			data.put("ee", product.getImageUrl());

		addSessionInfo(data);

		if (product != null && product.getDescription() != null)
			data.put("uz", String.valueOf(product.getDescription()));

		// dispatchEvent adds u, s and ea before the request is queued.
		dispatchEvent(data, Constants.EventName.purchase);
	}

	/**
	 * Tracks a subscription event
	 */
	public void trackSubscription() {
		// The cast picks the StringValue overload, since a bare null would match more than one.
		trackSubscription((StringValue) null);
	}

	/**
	 * Tracks a subscription event
	 * 
	 * @param value
	 *            {@link StringValue}
	 */
	public void trackSubscription(StringValue value) {
		if (!isInitialized())
			return;
		if (!isServiceEnabled())
			return;
		HashMap<String, String> data = new HashMap<String, String>();
		// The value goes out as uz, the same key the other events use for their extra field.
		if (value != null && value.getValue() != null)
			data.put("uz", String.valueOf(value.getValue()));
		addSessionInfo(data);
		dispatchEvent(data, Constants.EventName.subscription);
	}

	/**
	 * Tracks a connection event
	 */
	public void trackConnection() {
		trackConnection((StringValue) null);
	}

	/**
	 * Tracks a connection event
	 * 
	 * @param value
	 *            {@link StringValue}
	 */
	public void trackConnection(StringValue value) {
		if (!isInitialized())
			return;
		if (!isServiceEnabled())
			return;
		HashMap<String, String> data = new HashMap<String, String>();
		if (value != null && value.getValue() != null)
			data.put("uz", String.valueOf(value.getValue()));
		addSessionInfo(data);
		dispatchEvent(data, Constants.EventName.connection);
	}

	/**
	 * Tracks a search event
	 */
	public void trackSearch() {
		trackSearch((KeyValue) null);
	}

	/**
	 * Tracks a search event
	 * 
	 * @param value
	 *            {@link KeyValue}
	 */
	public void trackSearch(KeyValue value) {
		if (!isInitialized())
			return;
		if (!isServiceEnabled())
			return;
		HashMap<String, String> data = new HashMap<String, String>();

		// The search key goes out as eg and the value as uz.
		if (value != null && value.getKey() != null)
			data.put("eg", String.valueOf(value.getKey()));

		addSessionInfo(data);

		if (value != null && value.getValue() != null)
			data.put("uz", String.valueOf(value.getValue()));

		dispatchEvent(data, Constants.EventName.search);
	}

	/**
	 * Tracks an action event
	 */
	public void trackAction() {
		trackAction((StringPair) null);
	}

	/**
	 * Tracks an action event
	 * 
	 * @param value
	 *            {@link StringPair}
	 */
	public void trackAction(StringPair value) {
		if (!isInitialized())
			return;
		if (!isServiceEnabled())
			return;
		HashMap<String, String> data = new HashMap<String, String>();

		// The first string goes out as eh and the second as uz.
		if (value != null && value.getFirst() != null)
			data.put("eh", String.valueOf(value.getFirst()));

		addSessionInfo(data);
		if (value != null && value.getSecond() != null)
			data.put("uz", String.valueOf(value.getSecond()));

		dispatchEvent(data, Constants.EventName.action);
	}

	/**
	 * Tracks a browsing event
	 */
	public void trackBrowsing() {
		trackBrowsing((StringTriple) null);
	}

	/**
	 * Tracks a browsing event
	 * 
	 * @param value
	 *            {@link StringTriple}
	 */
	public void trackBrowsing(StringTriple value) {
		if (!isInitialized())
			return;
		if (!isServiceEnabled())
			return;
		HashMap<String, String> data = new HashMap<String, String>();
		// The three strings go out as ei, ej and uz.
		if (value != null && value.getFirst() != null)
			data.put("ei", String.valueOf(value.getFirst()));
		if (value != null && value.getSecond() != null)
			data.put("ej", String.valueOf(value.getSecond()));
		if (value != null && value.getThird() != null)
			data.put("uz", String.valueOf(value.getThird()));
		addSessionInfo(data);
		dispatchEvent(data, Constants.EventName.browsing);
	}

	/**
	 * Add session location information
	 * 
	 * @param data
	 *            HashMap<String, String>
	 */
	public void addSessionInfo(HashMap<String, String> data) {
		// The float coordinates are compared against the int -1, which Java widens to -1.0f.
		if (data != null) {
			if (getLatitude() != -1) {
				data.put("uf", String.valueOf(getLatitude()));
			}
			if (getLongitude() != -1) {
				data.put("ug", String.valueOf(getLongitude()));
			}
		}
	}

	/**
	 * Update consumer information
	 * 
	 * @param value
	 *            {@link UserProfile}
	 */
	public void trackUserUpdate(UserProfile value) {
		// Sends a USER_UPDATE request straight to the dispatcher, without an event name, so unlike
		// the other track methods it carries no s key.
		if (!isInitialized())
			return;
		if (!isServiceEnabled())
			return;
		HashMap<String, String> data = new HashMap<String, String>();

		if (value != null && value.getFirstName() != null)
			data.put("ua", value.getFirstName());

		// The device uuid and the user id are added here as well as in addDeviceInfo, because this
		// path does not call it.
		String uuid = DeviceInfo.buildDeviceUuid(appContext);
		if (uuid != null)
			data.put("ub", uuid);

		addSessionInfo(data);

		if (getUserId() != null)
			data.put("ue", getUserId());

		if (value != null && value.getPrimaryCode() != null) {
			data.put("us", String.valueOf(value.getPrimaryCode()));
			// After it is copied, the primary code is cleared on the caller's own profile object.
			value.setPrimaryCode(null);
		}
		if (value != null && value.getSecondaryCode() != null)
			data.put("un", String.valueOf(value.getSecondaryCode()));

		if (value != null && value.getLastName() != null)
			data.put("uh", value.getLastName());

		if (value != null && value.getEmail() != null)
			data.put("ui", value.getEmail());

		if (value != null && value.getPhone() != null)
			data.put("uj", value.getPhone());

		if (value != null && value.getAddress() != null)
			data.put("uk", value.getAddress());

		if (value != null && value.getCity() != null)
			data.put("ul", value.getCity());

		if (value != null && value.getCountry() != null)
			data.put("um", value.getCountry());

		if (value != null && value.getZipCode() != null)
			data.put("uo", value.getZipCode());

		if (value != null && value.getBirthDate() != null)
			data.put("uq", value.getBirthDate());

		if (value != null && value.getState() != null)
			data.put("up", value.getState());

		if (value != null && value.getGender() != null)
			data.put("ur", value.getGender());

		if (value != null && value.getAvatarUrl() != null)
			data.put("uz", String.valueOf(value.getAvatarUrl()));

		// Every profile update is tagged with the same persistent app id as the events.
		String appId = getOrCreateCrmAppId();
		data.put("u", appId);

		String timestamp = DeviceInfo.getCurrentTimestamp();
		if (timestamp != null)
			data.put("ea", timestamp);

		long time = System.currentTimeMillis();
		// The same millisecond time is stored in the request and passed to send.
		Request request = new Request(com.dorvarix.network.Constants.Operation.USER_UPDATE,null, time, data);
		if (eventDispatcher != null) {
			eventDispatcher.send(request, time);
		}
	}

	/**
	 * Generated once and committed at once, the id then stays the same across launches until the
	 * preferences are cleared.
	 */
	private String getOrCreateCrmAppId() {
		SharedPreferences settings = getPreferences(appContext);
		String id = settings.getString("crm_app_id", null);
		if (id == null) {
			id = DeviceInfo.createRandomHash();
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("crm_app_id", id);
			editor.commit();
		}
		return id;
	}

	/**
	 * If no session id exists yet, one sync is attempted before reading again; the result can
	 * still be null, which HashMap accepts as a value.
	 */
	private String getStoredId(Context context) {
		SessionStore sessionStore = new SessionStore(context);
		String sessionId = sessionStore.getSessionId();
		if (sessionId == null) {
			sessionStore.syncSessionId();
		}
		sessionId = sessionStore.getSessionId();
		return sessionId;
	}

	/**
	 * Both a missing context and a closed session make every public track method a silent no-op
	 * apart from the log line.
	 */
	private boolean isInitialized() {
		if (appContext == null) {
			Logger.error("context cannot be null");
			return false;
		}
		if (sessionState == SESSION_STATE_CLOSED) {
			Logger.error(SESSION_NOT_INIT_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Returns whoever the service is enabled or not
	 * 
	 * @return boolean enabled or disabled
	 */
	public boolean isServiceEnabled() {
		// With no stored value the service counts as enabled; only a server answer stored by
		// DateCheckThread can turn it off.
		SharedPreferences settings = getPreferences(appContext);
		return settings.getBoolean("service_status", true);
	}

	/**
	 * Common tail of the track methods: adds the app id, the session id and the current timestamp,
	 * then sends an EVENT_CREATE request with the given event name.
	 */
	private void dispatchEvent(HashMap<String, String> data,
			Constants.EventName type) {
		String id = getOrCreateCrmAppId();
		data.put("u", id);
		String key = getStoredId(appContext);
		data.put("s", key);
		String ea = DeviceInfo.getCurrentTimestamp();
		if (ea != null)
			data.put("ea", ea);
		long time = System.currentTimeMillis();
		Request request = new Request(
				com.dorvarix.network.Constants.Operation.EVENT_CREATE, type,
				time, data);
		if (eventDispatcher != null) {
			eventDispatcher.send(request, time);
		}
	}

	/**
	 * Add all report application lifecycle event
	 * 
	 * @param type
	 *            lifecycle state
	 */
	public void handleInstallState(int type) {
		// The item starts empty and is handed to the listener first; whatever value the listener
		// sets on it is then sent as uz.
		SharedPreferences settings = getPreferences(appContext);
		if (settings == null)
			return;
		SharedPreferences.Editor editor = settings.edit();
		String versionName = DeviceInfo.getAppVersionName(appContext);
		StringValue item = new StringValue();
		SessionStore session = new SessionStore(appContext);
		HashMap<String, String> data = new HashMap<String, String>();
		data.clear();
		switch (type) {
		case OPEN_STATE:
			// An open event is sent only when the stored session is no longer valid for
			// sessionTimeoutMs, which keeps the two-second foreground ticks from sending one each
			// time.
			if (!session.isSessionValid(sessionTimeoutMs)) {
				if (callback != null) {
					callback.onErrorItem(item);
				}

				String appId = getOrCreateCrmAppId();
				if (appId != null)
					data.put("u", appId);
				// A new session id is synced before it is read, so the open event carries the new
				// session.
				session.syncSessionId();
				String sessionId = session.getSessionId();
				data.put("s", sessionId);
				addDeviceInfo(data);
				addReferrerInfo(data);

				if (item.getValue() != null)
					data.put("uz", item.getValue());

				trackEvent(Constants.EventName.open, data);

				if (callback != null) {
					callback.onFinish();
				}
			}

			break;
		case INSTALL_STATE:

			if (callback != null) {
				callback.onStartItem(item);
			}
			// The app id and the current version are committed before the event, so the next
			// launch compares against this version.
			String crmAppId = getOrCreateCrmAppId();
			editor.putString("crm_app_id", crmAppId);
			data.put("u", crmAppId);
			editor.putString("app_version", versionName);
			editor.commit();
			session.syncSessionId();
			String sessionId = session.getSessionId();
			data.put("s", sessionId);
			addDeviceInfo(data);
			addLocaleInfo(data);
			addReferrerInfo(data);

			if (item.getValue() != null)
				data.put("uz", item.getValue());

			// firstrun is committed as false before trackEvent, so a send that fails does not
			// bring the install path back on the next launch.
			editor.putBoolean("firstrun", false);
			editor.commit();
			trackEvent(Constants.EventName.install, data);
			if (callback != null) {
				callback.onStart();
			}
			break;
		case UPDATE_STATE:
			if (callback != null) {
				callback.onFinishItem(item);
			}

			String id = getOrCreateCrmAppId();
			if (id != null)
				data.put("u", id);

			// Storing the new version here makes later launches of the same version take the open
			// path.
			editor.putString("app_version", versionName);
			editor.commit();
			session.syncSessionId();
			data.put("s", session.getSessionId());
			addDeviceInfo(data);
			addReferrerInfo(data);

			// The installer id, when set, is sent under ua on updates only.
			if (getInstallerId() != null) {
				data.put("ua", getInstallerId());
			}
			if (item.getValue() != null)
				data.put("uz", item.getValue());
			trackEvent(Constants.EventName.update, data);

			if (callback != null) {
				callback.onError();
			}

			break;
		}
	}

	/**
	 * Add application referrer information
	 * 
	 * @param data
	 *            HashMap<String, String>
	 */
	public void addReferrerInfo(HashMap<String, String> data) {
		// Adds the attribution id read through the content resolver as ud and the stored
		// referrerId as uc, each only when present.
		SharedPreferences settings = getPreferences(appContext);
		if (settings == null)
			return;

		String referrerId = DeviceInfo.getAttributionId(appContext
				.getContentResolver());
		if (referrerId != null)
			data.put("ud", referrerId);

		String campaignId = settings.getString("referrerId", null);
		if (campaignId != null)
			data.put("uc", campaignId);
	}

	/**
	 * Dispatches a tracked event
	 * 
	 * @param type
	 *            event type
	 * @param data
	 *            hash map of all event data
	 */
	public void trackEvent(Constants.EventName type,
			HashMap<String, String> data) {
		// Only the service flag is checked here, not isInitialized, so handleInstallState can send
		// before a session is open.
		if (!isServiceEnabled())
			return;
		Logger.debug("Start tracking...");
		long time = System.currentTimeMillis();
		Request request = new Request(
				com.dorvarix.network.Constants.Operation.EVENT_CREATE, type,
				time, data);
		// A missing dispatcher is rebuilt with the same settings startSession applies.
		if (eventDispatcher == null) {
			if (appContext == null)
				return;
			eventDispatcher = new RequestSender(appContext);
			eventDispatcher.setSessionId(apiKey);
			eventDispatcher.setEnvironment(serverType);
			eventDispatcher.setDebugMode(secure);
		}
		eventDispatcher.send(request, time);
	}

	/**
	 * Checks service status from the server
	 */
	public void checkServiceStatus() {

		// Example: with next_date_value stored, the server is asked only once today is after that
		// date; with nothing stored it is asked at once. S4MService calls this once each time the
		// app leaves the foreground.
		if (!isInitialized())
			return;
		SharedPreferences settings = getPreferences(appContext);
		if (settings == null)
			return;
		String nextDateStr = settings.getString("next_date_value", null);
		Logger.info("Check Acme service");
		if (nextDateStr != null) {
			Date nextDate = DeviceInfo.parseDate(nextDateStr);
			Date today = new Date();
			if (today.after(nextDate)) {
				checkStatusFromServer();
			}
		} else {
			Logger.info("Check last date from Acme service");
			checkStatusFromServer();
		}
	}

	/**
	 * Check from server
	 */
	private synchronized void checkStatusFromServer() {
		if (appContext == null)
			return;
		// Without a network connection the check is skipped and retried on a later call.
		if (!DeviceInfo.isNetworkConnected(appContext)) {
			Logger.error(Constants.MSG_CONNECTION_UNAVAILABLE);
			return;
		}
		// Any error while starting the thread is logged and the status check is skipped.
		try {
			if (dateCheckThread == null) {
				startStatusThread();
			} else if (!dateCheckThread.isRunning()) {
				dateCheckThread = null;
				startStatusThread();
			} else {
				Logger.warn("Checking thread is currently running");
			}
		} catch (Exception e) {

			Logger.warn("Exception " + e.toString());
		}

	}

	/**
	 * Synchronized with checkStatusFromServer on the tracker, so two callers cannot both create a
	 * thread.
	 */
	private synchronized void startStatusThread() {
		if (dateCheckThread == null) {
			dateCheckThread = new DateCheckThread();
			dateCheckThread.start();
		}
	}

	/**
	 * Runs a last status check, stores the end time for the next session validity check, closes
	 * the dispatcher and clears the singleton so that getInstance builds a new tracker.
	 */
	private void endSession() {
		if (instance != null) {
			checkServiceStatus();
			SessionStore store = new SessionStore(appContext);
			long timeInMillis = System.currentTimeMillis();
			store.setSessionTimeStamp(timeInMillis);
			sessionState = SESSION_STATE_CLOSED;
			if (eventDispatcher != null) {
				eventDispatcher.close();
			}
			instance = null;
		}
	}

	/**
	 * S4MService calls this on every foreground tick, so the stored timestamp tracks the last time
	 * the app was seen in front.
	 */
	protected void saveSessionTime(long timeInMillis,Context context){
		SessionStore store = new SessionStore(context);
		store.setSessionTimeStamp(timeInMillis);
	}

	/**
	 * Unlike endSession, this neither stores a timestamp nor closes the dispatcher.
	 */
	private void resetSession() {
		if (instance != null) {
			sessionState = SESSION_STATE_CLOSED;
			instance = null;
		}
	}

	public com.dorvarix.network.Constants.Region getServerType() {
		return serverType;
	}

	private void setServerType(com.dorvarix.network.Constants.Region type) {
		this.serverType = type;
	}

	private void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getApiKey() {
		return apiKey;
	}

	private void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getDispatchDelay() {
		return dispatchDelay;
	}

	public void setDispatchDelay(int dispatchDelay) {
		this.dispatchDelay = dispatchDelay;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public String getInstallerId() {
		return installerId;
	}

	public void setInstallerId(String installerId) {
		this.installerId = installerId;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	public void setDebugEnabled(boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
	}

	public int getSessionTimeout() {
		return sessionTimeoutMs;
	}

	/**
	 * Takes seconds and stores milliseconds, for example 30 becomes 30000; a negative value only
	 * logs a warning and leaves the old timeout in place, and values above 2147483 exceed the int
	 * range once multiplied.
	 */
	public void setSessionTimeout(int sessionTimeoutSec) {
		if (sessionTimeoutSec < 0) {
			Logger.warn("Session life time value must be positive");
		} else {
			this.sessionTimeoutMs = sessionTimeoutSec * 1000;
		}
	}

	/**
	 * Returns null for a null context, which is why several callers check for a null result.
	 */
	private static SharedPreferences getPreferences(Context context) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			return preferences;
		}
		return null;
	}

	/**
	 * Fetches the service status once on its own thread and stores the result in the preferences
	 * for isServiceEnabled and checkServiceStatus.
	 */
	class DateCheckThread extends Thread {
		protected volatile boolean running = false;

		public void stopChecking() {
			running = false;
		}

		synchronized public boolean isRunning() {
			return running;
		}

		/**
		 * running is true from construction, so isRunning reports true even before start is
		 * called.
		 */
		public DateCheckThread() {
			running = true;
		}

		/** {@inheritDoc} */
		@Override
		public void run() {

			Logger.warn("Create new thread for checking date...");
			// The finally block always calls stopChecking, so the loop body runs at most once per
			// thread.
			while (running) {
				try {
					RequestRouter router = new RequestRouter();
					ServiceStatus status = router.fetchServiceStatus(
							secure, apiKey, serverType);
					// If the thread was stopped during the network call, the answer is discarded
					// without being stored.
					if (!running) {
						break;
					}
					if (status != null) {
						SharedPreferences settings = getPreferences(appContext);
						if (settings != null) {
							SharedPreferences.Editor edit = settings
									.edit();
							Logger.info("" + status.toString());
							// A successful answer stores the next check date, when one is given,
							// and the alive flag that every track method reads through
							// isServiceEnabled.
							if (status.isSuccess()) {
								if (status.getNextStatusCheckDate() != null)
									edit.putString("next_date_value",
											status.getNextStatusCheckDate());

								edit.putBoolean("service_status",
										status.isAlive());
								edit.commit();
								stopChecking();
							} else {
								if (status.isSuccess()) {
									stopChecking();
								}
							}
						}
					}
				} catch (Exception e) {
					stopChecking();
					Logger.warn("Exception " + e.toString());
				} catch (Throwable e) {
					stopChecking();
					e.printStackTrace();
				} finally {
					stopChecking();
				}
			}
		}
	}
}
