package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.analytics.GoogleAnalytics;

import melnevex.lib.config.StorageManager;
import melnevex.lib.debug.DebugSettings;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.DirectChargingHolder;
import melnevex.lib.request.ServiceUrls;
import melnevex.lib.request.options.RequestOptions;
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
            DirectChargingHolder.getInstance().setBaseUrl(new URL(base + "directcharging/"));
            System.setProperty("gapp.api.url", base + "gapp/");
            System.setProperty("gapp.sms.url", base + "store-sms/sms.php");
            System.setProperty("app.evtetix.userapi.url", base + "user-api/");
            System.setProperty("melnevex.purchaselog.url", base + "purchaselog/");
            System.setProperty("melnevex.mobiledetect.url", base + "bookservice/");
            // the device trusts the certificate of the server's https listener, which serves the audio chapters
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(StubServer.keys());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, trust.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            System.setProperty("melnevex.paysbuy.url", base + "paysbuy/api_payment/");
            System.setProperty("melnevex.crosssale.url", base + "crosssale/");
            System.setProperty("melnevex.parse.url", base + "parse/");
        }
        return base;
    }

    /**
     * What the device gives the app: the permissions it asks for (its user granted them), each bound service of the
     * app built when bound (Robolectric builds the component the bind resolves to), Play's billing service (the
     * stand-in, answering unpaid), a device id, a media player that decodes whatever a stream holds, and a tall screen.
     */
    public static void prepareDevice(Application app) throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(
                app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        System.setProperty("robolectric.bindRealServices", "true");
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing, new ComponentName(
                "com.android.vending", InAppBillingService.class.getName()), Robolectric.setupService(InAppBillingService.class).onBind(billing));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a7e21d04b68");
        // a test device: Play services' analytics keeps its hits (the library's own dry run)
        GoogleAnalytics.getInstance(app).setDryRun(true);
        // Robolectric starts the application before the host runs, so the app's start read no id: the device's id is
        // handed to it as that start does
        StorageManager.appName = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        RuntimeEnvironment.setQualifiers("+h1600dp"); // rows below a short screen's fold are laid out
        // a model with a screen-size preset, as the start command uses, so no measuring screen is started
        ShadowBuild.setModel(System.getProperty("host.model", "Galaxy Nexus"));
        // as on a device, unbinding does not report the service as disconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** Points the store app's switch-URL setting at the server. */
    public static void pointStoreApp(Context context) throws Exception {
        JSONObject map = new JSONObject();
        for (String[] entry : SWITCH_URLS) {
            map.put(entry[0], new JSONObject().put("name", entry[0]).put("path", "custom")
                    .put("active", true).put("state", 2).put("extra", base + entry[1]));
        }
        PrefUtils.SwitchUrl.saveSwitchUrlJsonStringInfoToSharePref(context, map.toString());
        // the app's own switch-URL registry holds them too, as a tester sets them: its dialog writes that back
        for (String[] entry : SWITCH_URLS) {
            RequestOptions options = DebugSettings.DebugUrlRegistry.getServiceUrls().get(entry[0]);
            if (options == null) continue;
            options.setState(RequestOptions.STATE_THIRD);
            options.setExtra(base + entry[1]);
        }
        // the checkout client's service URL has no switch-URL key: it is pointed here, and as Robolectric starts the
        // application before the host can point it, the app session that holds the client is built again with it, as
        // the app's start builds it
        ServiceUrls.setServiceUrl(base + "bookservice/");
        AppSession.init();
        AppSession.getInstance().setLanguage(StorageManager.folderName);
        // Parse takes its server (melnevex.parse.url) once a process, in the application's start, which Robolectric runs
        // before the host can set it: the server that Parse keeps is set from it, as that start sets it
        ReflectionHelpers.setStaticField(Class.forName("com.parse.ParseRESTCommand"), "server", new URL(System.getProperty("melnevex.parse.url")));
    }

    /** Starts the server, points the store app at it, prepares the device and signs the seeded reader in, as the app's sign-in does. */
    public static void signInReader(Application app) throws Exception {
        start();
        pointStoreApp(app);
        prepareDevice(app);
        AuthToken token = UserManager.getInstance().getRestClient().getAccountService()
                .createDevaAuthRequest("reader@example.com", "secret1", "test", "Android", "MELNEVEX_ANDROID_001")
                .loadDataFromNetwork().getData();
        UserManager.getInstance().setUser(new UserSession("reader@example.com"), token, true, false);
    }
}
