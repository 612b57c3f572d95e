package host;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import melnevex.lib.v3.utils.PrefUtils;
import stubserver.StubServer;

/**
 * Starts the stand-in server on this machine and points both apps' existing settings at it: the debug
 * switch-URL map that ServiceUrls reads (state 2 = the custom URL in "extra"), and the base-URL properties
 * of the app.* clients and gapp's ApiClient.
 */
public final class Servers {
    private static final String[][] SWITCH_URLS = {
            {PrefUtils.SwitchUrl.KEY_DEBUG_URL_ACCOUNT_SERVICE, "accounts/"},
            {PrefUtils.SwitchUrl.KEY_DEBUG_URL_USERLIBRARY_SERVICE, "library-user/"},
            {PrefUtils.SwitchUrl.KEY_DEBUG_URL_SHOPV4_SERVICE, "shop/"},
            {PrefUtils.SwitchUrl.KEY_DEBUG_URL_STORE_SERVICE, "store/"},
            {PrefUtils.SwitchUrl.KEY_DEBUG_URL_BOOKSERVICE_SERVICE, "bookservice/"},
            {PrefUtils.SwitchUrl.KEY_DEBUG_URL_USERAPI_SERVICE, "me-user/"},
            {"key_debug_url_auuserapi_service", "au-user/"},
            {PrefUtils.SwitchUrl.KEY_DEBUG_URL_CATALOG_SERVICE, "me-catalog/"},
            {PrefUtils.SwitchUrl.KEY_DEBUG_URL_AUDIOCATALOG_SERVICE, "au-catalog/"},
            {PrefUtils.SwitchUrl.KEY_DEBUG_URL_MESSAGEAPI_SERVICE, "message/"},
            {PrefUtils.SwitchUrl.KEY_DEBUG_URL_LOG_API_SERVICE, "log/"},
            {PrefUtils.SwitchUrl.KEY_DEBUG_URL_ANALYTIC_SERVICE, "analytics/"},
            {PrefUtils.SwitchUrl.KEY_DEBUG_URL_PAYMENT_REDEEM_GOOGLEPLAY, "payment-android/"},
            {PrefUtils.SwitchUrl.KEY_DEBUG_URL_PAYMENT_PAYSBUY_SERVICE, "paysbuy/"},
            {PrefUtils.SwitchUrl.KEY_DEBUG_URL_PAYMENT_COUNTERSERVICE_SERVICE, "counterservice/"},
            {PrefUtils.SwitchUrl.KEY_DEBUG_URL_PAYMENT_OMISE_SERVICE, "omise/"},
            {PrefUtils.SwitchUrl.KEY_DEBUG_URL_PAYMENT_CENTER_SERVICE, "paymentcenter/"},
            {PrefUtils.SwitchUrl.KEY_DEBUG_URL_PAYMENT_MOL_SERVICE, "mol/"},
            {PrefUtils.SwitchUrl.KEY_DEBUG_URL_PAYMENT_123_SERVICE, "p123/"},
            {PrefUtils.SwitchUrl.KEY_DEBUG_URL_REPORT_PROBLEM_SERVICE, "backend/"},
    };

    private static String base;

    private Servers() {
    }

    /** Starts the server once per JVM (port from -Dhost.port, else a free one) and returns its base URL. */
    public static synchronized String start() throws Exception {
        if (base == null) {
            base = StubServer.start(Integer.getInteger("host.port", 0));
            // the carrier's charging client has a fixed address of its own: its holder is pointed here
            melnevex.lib.request.DirectChargingHolder.getInstance().setBaseUrl(new java.net.URL(base + "directcharging/"));
            System.setProperty("gapp.api.url", base + "gapp/");
            System.setProperty("gapp.sms.url", base + "store-sms/sms.php");
            System.setProperty("app.evtetix.userapi.url", base + "user-api/");
            System.setProperty("melnevex.purchaselog.url", base + "purchaselog/");
        }
        return base;
    }

    /**
     * What the device gives the app: the permissions it asks for (its user granted them), and the request service
     * that the app's SpiceManagers bind to (Robolectric hands them the real one).
     */
    public static void prepareDevice(android.app.Application app) throws Exception {
        org.robolectric.Shadows.shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(
                app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the binder is registered before the service starts: the app's request managers may bind at any moment
        org.robolectric.android.controller.ServiceController<com.octo.android.robospice.JacksonSpringAndroidSpiceService> service =
                org.robolectric.Robolectric.buildService(com.octo.android.robospice.JacksonSpringAndroidSpiceService.class);
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.octo.android.robospice.JacksonSpringAndroidSpiceService.class),
                new com.octo.android.robospice.SpiceService.SpiceServiceBinder(service.get()));
        service.create().get().onBind(new android.content.Intent(app, com.octo.android.robospice.JacksonSpringAndroidSpiceService.class));
        // a model with a screen-size preset, as the start command uses, so no measuring screen is started
        org.robolectric.shadows.ShadowBuild.setModel(System.getProperty("host.model", "Galaxy Nexus"));
        // as on a device, unbinding does not report the service as disconnected
        org.robolectric.Shadows.shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** Points the store app's switch-URL setting at the server. */
    public static void pointStoreApp(Context context) throws JSONException {
        JSONObject map = new JSONObject();
        for (String[] entry : SWITCH_URLS) {
            map.put(entry[0], new JSONObject().put("name", entry[0]).put("path", "custom")
                    .put("active", true).put("state", 2).put("extra", base + entry[1]));
        }
        PrefUtils.SwitchUrl.saveSwitchUrlJsonStringInfoToSharePref(context, map.toString());
        // the checkout client's service URL has no switch-URL key: it is pointed here, and the app session that holds
        // the client is built again with it, as the app's start builds it
        melnevex.lib.request.ServiceUrls.setServiceUrl(base + "bookservice/");
        melnevex.lib.request.AppSession.init();
        melnevex.lib.request.AppSession.getInstance().setLanguage(melnevex.lib.config.StorageManager.folderName);
    }
}
