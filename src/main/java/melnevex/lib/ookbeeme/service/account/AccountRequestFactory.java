/*
 * Builds RoboSpice request objects for the account service. Each public method joins a base URL
 * with a path constant or format string, fills in ids and flags, and hands the URL and arguments
 * to a request class whose loadDataFromNetwork makes the network call. Most methods read the
 * account base URL from ServiceUrls on every call, but the promotion request uses the user library
 * URL instead. Overloads without a kiosk list pass null to the overload that takes one. The
 * factory keeps no state apart from static constants, so instances are interchangeable and the
 * methods can be called in any order.
 */
package melnevex.lib.ookbeeme.service.account;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.List;

import melnevex.lib.config.StorageManager;
import melnevex.lib.request.ServiceUrls;
import melnevex.lib.ookbeeme.service.DeleteOrPutRequest;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedApiService;
import melnevex.lib.ookbeeme.service.account2.EtagCheckService;
import melnevex.lib.ookbeeme.service.account2.LoginResponse;
import melnevex.lib.ookbeeme.service.account2.ProfileResponse;
import melnevex.lib.ookbeeme.service.account2.ShareInfoLoader;
import melnevex.lib.ookbeeme.service.account2.ShareInfoResponse;
import melnevex.lib.ookbeeme.service.account2.TokenResponse;
import melnevex.lib.ookbeeme.service.i.user.DisplayNameRequest;
import melnevex.lib.ookbeeme.service.i.user.ItemListResponse;
import melnevex.lib.ookbeeme.service.catalogapi.BookInfoRequest;
import melnevex.lib.v3.config.MelnevexConfig;

/**
 * This is a factory for creating request objects of account.
 * 
 */
public class AccountRequestFactory {

	public static final String APP_ID = "YOUR_APP_ID";
	private static final String MELNEVEX_PATH = "melnevex";
	/**
	 * Resolved once at class load, so an app code set in MelnevexConfig after this class loads is
	 * not picked up.
	 */
	private static final String APP_ROOT_PATH = "/app/" + MelnevexConfig.getInstance().getAppcode();
	private static final String LIBRARY_PATH = "/library";
	private static final String APP_PATH = "app/";
	private static final String USER_PATH = "user/";
	private static final String ASSET_PATH = "asset/";
	private static final String VALIDATE_PATH = "/validate";
	private static final String URLS_PATH = "/urls?id=";
	private static final String MELNEVEX_AUTH_PATH = "meauth/melnevex/";
    private static final String ACCESS_TOKEN_PATH = "meauth/accesstoken/";
	private static final String REFRESH_TOKEN_PATH = "auth/refresh";
	private static final String AUTH_PATH = "auth";
	private static final String AUTHORIZE_PATH = "authorize";
	private static final String SAMSUNG_AUTHORIZE_PATH = "meauth/samsung/authorize";
	private static final String SAMSUNG_CONNECT_PATH = "meauth/samsung/connect";
	private static final String SAMSUNG_DISCONNECT_PATH = "meauth/samsung/disconnect";
	private static final String PERMISSION_PATH = "/permission";
	private static final String AUTHORIZED_DEVICES_PATH = "/authorizeddevices";
	private static final String AUTHORIZED_DEVICE_PATH = "/authorizeddevice";
	private static final String RESET_PASSWORD_PATH = "resetpassword";
	/**
	 * The %s receives Boolean.toString(autoConnect), so the query value is always "true" or
	 * "false", as in "auth/facebook?autoConnect=true".
	 */
	private static final String FACEBOOK_AUTH_PATH_FORMAT = AUTH_PATH + "/facebook?autoConnect=%s";
	private static final String FACEBOOK_CONNECT_PATH = AUTH_PATH + "/facebook/connect";
	private static final String FACEBOOK_DISCONNECT_PATH = AUTH_PATH + "/facebook/disconnect";
	private static final String FACEBOOK_SHARE_TOKEN = "YOUR_FACEBOOK_SHARE_TOKEN";
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	/**
	 * The %s takes the numeric id as a string, so 42 gives "melnevex/42/profile".
	 */
	private static final String PROFILE_PATH_FORMAT = MELNEVEX_PATH + "/%s/profile";
	private static final String MAGAZINE_SUBSCRIPTION_PATH = "/magazine/subscription";
	private static final String FLAGS_PATH = "/flags";
	private static final String PAGES_PATH = "/pages";
	private static final String REGISTER_PATH = "/register";
	/**
	 * %d takes the numeric user id and %s the app code, e.g. 42 and "abc" give
	 * "melnevex/42/security/app/abc/authorizedDevices".
	 */
	private static final String AUTHORIZED_DEVICES_FORMAT = MELNEVEX_PATH + "/%d/security/app/%s/authorizedDevices";
	/**
	 * The arguments are, in order, the numeric user id, the app code, the platform and the device
	 * id, so 42, "abc", "deva" and "d1" give
	 * "melnevex/42/security/app/abc/authorizedDevice/deva/d1".
	 */
	private static final String AUTHORIZED_DEVICE_PATH_FORMAT = MELNEVEX_PATH + "/%d/security/app/%s/authorizedDevice/%s/%s";
	private static final String BOOK_PATH = "book/";
	private static final String PAGE_PDF_URLS_PATH = "/content/page/pdf/urls?id=";
	private static final String META_XML_URLS_PATH = "/content/meta/xml/urls?id=0";
	private static final String CONTENT_PATH = "/content/";
	private static final String CAN_PURCHASE_PATH = "/canPurchase?productCode=";
	private static final String CAN_USE_REFERRAL_CODE_PATH = "/canusereferralcode?referralCode=";
	private static final String PLANS_PATH = "/plans";
	private static final String SEND_PATH = "/send";
	private static final String REGISTER_PUSH_PATH = "registerpush";
	private static final String IS_PAID_PATH = "/isPaid";
	private static final String USER_AUTH_PATH = "meauth/melnevex/user/";

	/**
	 * Looked up on every call rather than cached, unlike APP_ROOT_PATH. The path constants
	 * appended to it have no leading slash, so a joined URL is only well formed if this base ends
	 * in one.
	 */
	private String getBaseUrl() {
		return ServiceUrls.getAccountUrl();
	}

	/**
	 * Same request as the six-argument form, with a null kiosk list.
	 */
	public SpringAndroidSpiceRequest<TokenResponse> createDevaAuthRequest(String username, String password, String deviceId, String machinePlatform, String appcode) {
		return createDevaAuthRequest(username, password, deviceId, machinePlatform, appcode, null);
	}

	public SpringAndroidSpiceRequest<TokenResponse> createDevaAuthRequest(String username, String password, String deviceId, String machinePlatform, String appcode, List<String> kioskId) {
		String fullPathUrl = getBaseUrl() + AUTH_PATH;
		// The device id goes out with a "deva/" prefix, so "x1" becomes "deva/x1". It goes to the
		// same "auth" endpoint that the website login uses.
		return new LoginRequest(fullPathUrl, username, password, "deva/"+deviceId,machinePlatform, appcode, kioskId);
	}

	public SpringAndroidSpiceRequest<TokenResponse> createWebsiteAuthRequest(String username, String password, String machinePlatform, String appcode) {
		return createWebsiteAuthRequest(username, password, machinePlatform, appcode, (List<String>) null);
	}

	public SpringAndroidSpiceRequest<TokenResponse> createWebsiteAuthRequest(String username, String password, String machinePlatform, String appcode, List<String> kioskId) {
		String fullPathUrl = getBaseUrl() + AUTH_PATH;
		// A website login sends a fixed client identifier in place of a device id, but otherwise
		// builds the same LoginRequest as the device login.
		return new LoginRequest(fullPathUrl, username, password, "website/client.example", machinePlatform, appcode, kioskId);
	}

	public SpringAndroidSpiceRequest<TokenResponse> createDevaFacebookAuthRequest(String token, String facebookAppId, String appCode, String machinePlatform,
			boolean autoConnect) {
		return createDevaFacebookAuthRequest(token, facebookAppId, appCode, machinePlatform, autoConnect, null);
	}

	public SpringAndroidSpiceRequest<TokenResponse> createDevaFacebookAuthRequest(String token, String facebookAppId, String appCode, String machinePlatform,
			boolean autoConnect, List<String> kioskId) {
		// For example, with autoConnect false the URL ends in "auth/facebook?autoConnect=false".
		String fullPathUrl = getBaseUrl() + String.format(FACEBOOK_AUTH_PATH_FORMAT, Boolean.toString(autoConnect));
		// Unlike createDevaAuthRequest, the device part comes from StorageManager.appName, not
		// from a caller-supplied id.
		FacebookLoginRequest service = new FacebookLoginRequest(fullPathUrl, token, facebookAppId, "deva/"+ StorageManager.appName, appCode, machinePlatform,
				kioskId);
		return service;
	}

	public SpringAndroidSpiceRequest<TokenResponse> createWebsiteFacebookAuthRequest(String token, String facebookAppId, String appCode, String machinePlatform,
			boolean autoConnect) {
		return createWebsiteFacebookAuthRequest(token, facebookAppId, appCode, machinePlatform, autoConnect, null);
	}

	public SpringAndroidSpiceRequest<TokenResponse> createWebsiteFacebookAuthRequest(String token, String facebookAppId, String appCode, String machinePlatform,
			boolean autoConnect, List<String> kioskId) {
		String fullPathUrl = getBaseUrl() + String.format(FACEBOOK_AUTH_PATH_FORMAT, Boolean.toString(autoConnect));
		FacebookLoginRequest service = new FacebookLoginRequest(fullPathUrl, token, facebookAppId, "website/client.example", appCode, machinePlatform,
				kioskId);
		return service;
	}

	public SpringAndroidSpiceRequest<GlobalTesterRequest> createGlobalTesterRequest(final String userId, final String phoneNumber, final AuthToken author) {
		// Builds "melnevex/{userId}/flags"; phoneNumber is not part of the request.
		String fullPathUrl = getBaseUrl() + MELNEVEX_PATH + "/" + userId + FLAGS_PATH;
		// The anonymous subclass does a GET through the authorized REST client and maps the body
		// to GlobalTesterRequest, which wraps the isGlobalTester flag.
		AuthorizedApiService service = new AuthorizedApiService(GlobalTesterRequest.class, fullPathUrl, author) {

			@Override
			public Object loadDataFromNetwork() throws Exception {
				return fetch();
			}

			public GlobalTesterRequest fetch() throws Exception {
				return getAuthorRest().getForObject(getUrl(), GlobalTesterRequest.class);
			}
		};
		return service;
	}

	public SpringAndroidSpiceRequest<LoginResponse> createRefreshTokenRequest(String refreshToken, String appCode) {
		// Refreshing needs no author token, only the refresh token in the request body.
		String fullPathUrl = getBaseUrl() + REFRESH_TOKEN_PATH;
		RefreshTokenRequest service = new RefreshTokenRequest(fullPathUrl, refreshToken);
		// The app code goes in through a setter instead of the constructor. If it is null or
		// empty, RefreshTokenRequest falls back to the configured app code.
		service.setAppCode(appCode);
		return service;
	}

	public SpringAndroidSpiceRequest<ProfileResponse> createProfileRequest(final AuthToken author) {
		// The author must be non-null, because its numeric id is read here while the URL is built,
		// before any network call.
		String fullPathUrl = getBaseUrl() + String.format(PROFILE_PATH_FORMAT, Integer.toString(author.getMelnevexNumericId()));
		AuthorizedApiService service = new AuthorizedApiService(ProfileResponse.class, fullPathUrl, author) {

			@Override
			public Object loadDataFromNetwork() throws Exception {
				return fetch();
			}

			public ProfileResponse fetch() throws Exception {
				return getAuthorRest().getForObject(getUrl(), ProfileResponse.class);
			}
		};
		return service;
	}

	public SpringAndroidSpiceRequest<Boolean> createBooleanRequest(String userToken, String appCode) {
		// No URL is built here; EtagCheckService receives the user token and app code directly.
		return new EtagCheckService(userToken, appCode);
	}

	public SpringAndroidSpiceRequest<StatusResponse> createResetPasswordRequest(String username) {
		// The username is placed into the path as given, so "bob" gives
		// "melnevex/bob/security/password/requestresetmail".
		String fullPathUrl = getBaseUrl() + MELNEVEX_PATH + "/" + username + "/security/password/requestresetmail";
		return new BookInfoRequest(fullPathUrl);
	}

	public SpringAndroidSpiceRequest<StatusResponse> createRegisterRequest(String username, String password, String firstName, String lastName, String appcode, String machinePlatform, String gender, String birthDate) {
		String fullPathUrl = getBaseUrl() + REGISTER_PATH;
		// machinePlatform fills RegisterRequest's machineId slot. This nine-argument constructor
		// leaves the extended fields out of the request body.
		return new RegisterRequest(fullPathUrl, username, password, firstName, lastName, appcode, machinePlatform, gender, birthDate);
	}

	public SpringAndroidSpiceRequest<ItemListResponse> createAuthorizedDevicesRequest(AuthToken author, int userId, String appcode) {
		String fullPathUrl = getBaseUrl() + String.format(AUTHORIZED_DEVICES_FORMAT, userId, appcode);
		return new FetchRequest(fullPathUrl, author);
	}

	public SpringAndroidSpiceRequest<Boolean> createDeleteAuthorizedDeviceRequest(AuthToken author, int userId, String machinePlatform, String deviceId, String appcode) {
		// The arguments follow the format's order: user id, app code, platform, device id.
		// DeleteOrPutRequest is told to use HTTP DELETE.
		String fullPathUrl = getBaseUrl() + String.format(AUTHORIZED_DEVICE_PATH_FORMAT, userId, appcode, machinePlatform, deviceId);
		return new DeleteOrPutRequest(fullPathUrl, author, org.springframework.http.HttpMethod.DELETE);
	}

	public SpringAndroidSpiceRequest<StatusResponse> createAuthorizedDeviceRequest(AuthToken author, String deviceId, String displayName, String appcode) {
		// Uses the token's own numeric id and a fixed "deva" platform rather than caller-supplied
		// values, so the target is always the signed-in user's device entry. The new display name
		// is carried by DisplayNameRequest.
		String fullPathUrl = getBaseUrl() + String.format(AUTHORIZED_DEVICE_PATH_FORMAT, author.getMelnevexNumericId(), appcode, "deva", deviceId);
		return new DisplayNameRequest(fullPathUrl, author, displayName);
	}

	public SpringAndroidSpiceRequest<AccountIdsResult> createFacebookConnectRequest(String facebookAppId, String accessToken, String refreshToken, AuthToken author) {
		String fullPathUrl = getBaseUrl() + FACEBOOK_CONNECT_PATH;
		// Both the Facebook access token and refresh token are handed over together with the
		// author token of the account being linked.
		return new FacebookRefreshRequest(fullPathUrl, facebookAppId, accessToken, refreshToken, author);
	}

	public SpringAndroidSpiceRequest<ShareInfoResponse> createPromotionRequest(String code, int appId, String id, int shareType) {
		// For example, code "abc", appId 7 and shareType 2 give the user library URL followed by
		// "app/abc/user/7/promotion/2". The int appId fills the user segment.
		String fullPathUrl = ServiceUrls.getUserLibraryUrl() + APP_PATH + code + "/" + USER_PATH + appId + "/promotion/" + shareType;
		return new ShareInfoLoader(fullPathUrl, code, id);
	}

	/**
	 * Joins the ids with commas and no spaces, so ["a","b","c"] gives "a,b,c". An empty list gives
	 * an empty string, and a null list throws NullPointerException when the loop starts.
	 */
	private String joinWithCommas(List<String> kioskId) {
		boolean first = true;
		String idBuilder = "";
		for (String id : kioskId) {
			// The first flag skips the separator before the first element only.
			if (first) {
				first = false;
				idBuilder += id;
			} else {
				idBuilder += ",";
				idBuilder += id;
			}
		}
		return idBuilder;
	}

	/**
	 * Signs in with the app's device sign-in key after the device limit was reached; the token
	 * lets the user manage (remove) authorised devices when manageDevices is set.
	 */
	public SpringAndroidSpiceRequest<TokenResponse> requestDeviceSignIn(String username, String deviceSignInKey, String machinePlatform, String appcode, boolean manageDevices) {
		// manageDevices becomes a query value, so true gives "auth?manageDevices=true". The
		// sign-in key goes into LoginRequest's password slot, and the device id is built from
		// StorageManager.appName.
		String fullPathUrl = getBaseUrl() + AUTH_PATH + "?manageDevices=" + manageDevices;
		return new LoginRequest(fullPathUrl, username, deviceSignInKey, "deva/" + StorageManager.appName, machinePlatform, appcode, null);
	}

	public SpringAndroidSpiceRequest<Boolean> requestUnregisterDevice(AuthToken author, int userId, String deviceKey, String deviceType, String appcode) {
		// deviceType and deviceKey are swapped into the delegate's machinePlatform and deviceId
		// positions, so the URL ends in "/{deviceType}/{deviceKey}".
		return createDeleteAuthorizedDeviceRequest(author, userId, deviceType, deviceKey, appcode);
	}
}
