/*
 * Builds endpoint URLs for the user API and wraps each one in its matching request object,
 * returned as a SpringAndroidSpiceRequest. Paths are joined as plain strings: the base URL,
 * "user/", the numeric id, then for app-scoped calls "/app/<appcode>/" followed by the item or
 * device part. The base URL comes from a system property with a built-in default, and both it and
 * the app path are read once, when the class loads.
 */
package app.evtetix.api;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.v3.config.MelnevexConfig;

import app.library.item.LibraryFetchRequest;
import app.library.item.LibraryResponse;

public class ApiUrls {
    /** Setting (a system property) that points the user API at another address, such as a local server. */
    public static final String BASE_URL_SETTING = "app.evtetix.userapi.url";
    private static final String DEV_BASE_URL = "https://library-dev.example/";
    /**
     * Read when the class loads, so the property must be set before ApiUrls is first used.
     */
    private static final String BASE_URL = System.getProperty(ApiUrls.BASE_URL_SETTING, "https://user-api.example/");
    private static final String AUTH_PATH = "auth";
    private static final String USER_PATH = "user/";
    private static final String PROFILE_PATH = "/profile";
    private static final String RETURN_PATH = "/return";
    private static final String BORROW_EXTEND_PATH = "/borrow/extend";
    private static final String SIGNOUT_PATH = "auth/member/signout";
    private static final String ITEM_CODE_PATH = "itemCode/";
    private static final String AUTHORIZED_DEVICES_PATH = "authorizeddevices";
    private static ApiUrls instance = null;
    /**
     * Also fixed when the class loads, from MelnevexConfig's app code, so the config must be ready
     * before ApiUrls is first used.
     */
    private static final String APP_PATH = "/app/" + MelnevexConfig.getInstance().getAppcode() + "/";

    public static ApiUrls getInstance() {
        if(instance == null)
            instance = new ApiUrls();
        return instance;
    }

    public SpringAndroidSpiceRequest<NonceResponse> createNonceRequest() {
        return new NonceRequest(BASE_URL + AUTH_PATH + "/nonce/next");
    }

    public SpringAndroidSpiceRequest<AuthorizeTokenResponse> createAuthorizeTokenRequest(String authCode, String nonce, int tkAuthExpires) {
        return new AuthorizeTokenRequest(BASE_URL + AUTH_PATH + "/member/authorize/token", authCode, nonce, tkAuthExpires);
    }

    public SpringAndroidSpiceRequest<SignoutResponse> createSignoutRequest() {
        return new SignoutRequest(BASE_URL + SIGNOUT_PATH);
    }

    public SpringAndroidSpiceRequest<ProfileResponse> createProfileRequest(String melnevexNumericId) {
        // Example: id 42 gives the base URL + "user/42/profile".
        String urlStr = BASE_URL + USER_PATH + melnevexNumericId  + PROFILE_PATH;
        return new ProfileRequest(urlStr);
    }

    public SpringAndroidSpiceRequest<BorrowExtendResponse> createBorrowExtendRequest(String melnevexNumericId, String itemCode) {
        // Example: id 42 and item code X1 give the base URL +
        // "user/42/app/<appcode>/itemCode/X1/borrow/extend".
        String urlStr = BASE_URL + USER_PATH + melnevexNumericId + APP_PATH + ITEM_CODE_PATH + itemCode  + BORROW_EXTEND_PATH;
        return new BorrowExtendRequest(urlStr);
    }

    public SpringAndroidSpiceRequest<LibraryResponse> createReturnRequest(String melnevexNumericId, String itemCode) {
        String urlStr =  BASE_URL + USER_PATH + melnevexNumericId + APP_PATH + ITEM_CODE_PATH + itemCode  + RETURN_PATH;
        // Goes through LibraryFetchRequest, so the reply is read as a LibraryResponse rather than
        // as a type from this package.
        return new LibraryFetchRequest(urlStr);
    }

    public SpringAndroidSpiceRequest<AuthorizedDevicesResponse> createAuthorizedDevicesRequest(String melnevexNumericId) {
        String urlStr =  BASE_URL + USER_PATH + melnevexNumericId + APP_PATH + AUTHORIZED_DEVICES_PATH;
        return new AuthorizedDevicesRequest(urlStr);
    }

    public SpringAndroidSpiceRequest<DeviceActionResponse> createDeviceActionRequest(String melnevexNumericId, String deviceId, String actionName) {
        // Ids and the action name are inserted as given, with no encoding, separated by "/".
        String urlStr =  BASE_URL + USER_PATH + melnevexNumericId + APP_PATH + AUTHORIZED_DEVICES_PATH + "/" + deviceId + "/" + actionName;
        return new DeviceActionRequest(urlStr);
    }

    public SpringAndroidSpiceRequest<DeleteDeviceResponse> createDeleteDeviceRequest(String melnevexNumericId, String deviceId) {
        String urlStr =  BASE_URL + USER_PATH + melnevexNumericId + APP_PATH + AUTHORIZED_DEVICES_PATH + "/" + deviceId;
        return new DeleteDeviceRequest(urlStr);
    }
}
