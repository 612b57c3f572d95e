package melnevex.lib.request;

import android.text.TextUtils;

import java.util.Map;

import melnevex.lib.request.options.RequestOptions;
import melnevex.lib.v3.utils.PrefUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static fields and static methods, so every value is shared across the process. A
 * setter call or a write to a public flag changes what every later caller gets.
 */
public class ServiceUrls {

    /**
     * Fixed bases for the switchable services. Each is read by one production or development
     * getter, which may rewrite the returned copy's scheme but never reassigns the field.
     */
    private static final String accountsUrl = "https://accounts.api.example/";
    private static final String accountsDevUrl = "http://accounts.dev.example/";
    /**
     * Both push-registration bases already use http, so the https downgrade can never change them.
     */
    private static final String pushRegUrl = "http://push-reg.api.example/";
    private static final String pushRegDevUrl = "http://push-reg.dev.example/";
    /**
     * The production user-library base is https and can be downgraded; the development one is
     * already http.
     */
    private static final String userLibraryUrl = "https://library-user.api.example/";
    private static final String userLibraryDevUrl = "http://library-user.dev.example/";
    /**
     * Unlike most bases here, these two end in a path segment rather than a slash, so a path
     * joined to them by concatenation needs its own leading slash.
     */
    private static final String androidPaymentUrl = "https://payment-android.api.example/android";
    private static final String androidPaymentDevUrl = "https://payment-android.dev.example/android";

    /**
     * Start empty and are filled only by setBookServiceProdUrl and setBookServiceDevUrl. Until
     * then both book-service getters return empty text, which the scheme rewrite leaves empty.
     */
    private static String bookServiceProdUrl = "";
    private static String bookServiceDevUrl = "";
    /**
     * Plain holder behind getServiceUrl and setServiceUrl; neither the switch map nor the https
     * downgrade touches it.
     */
    private static String serviceUrl = "";
    /**
     * Returned as is by getCloudServiceUrl; nothing in this class assigns it after initialisation.
     */
    private static String cloudServiceUrl = "http://cloud-service.example/Service.asmx/";

    /**
     * Filled through setStoreProdUrl and setStoreDevUrl; the store getters return empty text
     * before that.
     */
    private static String storeProdUrl = "";
    private static String storeDevUrl = "";
    /**
     * Mutable through setAccountServiceUrl and returned verbatim. It has no link to the
     * key_debug_url_account_service entry that getAccountUrl and getPushRegUrl consult.
     */
    private static String accountServiceUrl = "http://operator-account.example/services/accountservice.svc/json/";
    private static final String widgetBaseUrl = "http://widget.example/getwidget.aspx?appid=";
    /**
     * Returned verbatim by getCheckoutUrl; setCheckoutUrl replaces it for every later caller.
     */
    private static String checkoutUrl = "http://emall.example/CheckOutEx.aspx";

    /**
     * Only the development side has a v4-named base. getShopV4ProdUrl returns shopUrl, and
     * shopV4DevUrl is https, so unlike most development bases it can be downgraded.
     */
    private static final String shopV4DevUrl = "https://shop-v4.dev.example/";
    private static final String shopUrl = "https://shop.api.example/";
    /**
     * These two have no trailing slash, unlike most bases in this class; they back the
     * report-problem getters.
     */
    private static final String backendUrl = "https://backend.api.example";
    private static final String backendDevUrl = "http://backend.dev.example";

    /**
     * Public, so other classes can read these directly and skip both the switch lookup and the
     * scheme handling in getPaysbuyProdUrl and getPaysbuyDevUrl.
     */
    public static final String paysbuyUrl = "http://payment-paysbuy.api.example";
    public static final String paysbuyAltUrl ="http://payment-paysbuy.api.example";

    /**
     * Public like the other payment bases here. A direct read bypasses the switch entry that
     * getCounterServiceProdUrl and getCounterServiceDevUrl apply.
     */
    public static final String counterServiceUrl = "https://payment-counterservice.api.example/";
    public static final String counterServiceDevUrl = "http://payment-counterservice.dev.example/";

    public static final String omiseUrl = "https://payment-omise.api.example/";
    public static final String omiseDevUrl = "http://payment-omise.dev.example/";

    /**
     * The production payment-center base is https and follows the downgrade rule; the development
     * base is already http.
     */
    public static final String paymentCenterUrl = "https://paymentcenter.api.example/";
    public static final String paymentCenterDevUrl = "http://paymentcenter.dev.example/";


    /**
     * Both bases are plain http, so the getters built on them return the same text whichever way
     * the secure flag falls.
     */
    private static final String molpayUrl = "http://payment-mol.api.example/";
    private static final String molpayDevUrl = "http://payment-mol.dev.example/";

    // Without a debug switch entry, https urls are downgraded to http when this is false
    public static boolean secureUrlsEnabled = true;
    public static boolean secureUrlsForced = false;

    public static final String legacyBookServiceUrl = "http://book-service.example/bookservice.asmx/";
    /**
     * Returned by both get123ProdUrl and get123DevUrl, so states 0 and 1 of get123Url give the
     * same result.
     */
    private static final String placeholderUrlOne = "";
    private static final String placeholderUrlTwo = "";

    /**
     * Both already use http, so the downgrade in getAuUserApiProdUrl and getAuUserApiDevUrl leaves
     * them unchanged.
     */
    private static final String auUserUrl = "http://au-user.api.example/";
    private static final String auUserDevUrl = "http://au-user.dev.example/";

    /**
     * Read by getUserApiProdUrl and getUserApiDevUrl, not by the auUser getters.
     */
    private static final String meUserUrl = "https://me-user.api.example/";
    private static final String meUserDevUrl = "http://me-user.dev.example/";

    /**
     * The production log base is https and can be downgraded; the development one cannot.
     */
    private static final String logUrl = "https://log.api.example/";
    private static final String logDevUrl = "http://log.dev.example/";

    private static final String placeholderProductId = "product-xxxxx";

    /**
     * The message API has no development base: getMessageApiUrl and getMessageApiAltUrl both start
     * from this one.
     */
    private static final String messageUrl = "https://message.api.example/";
    private static final String meCatalogUrl = "https://me-catalog.api.example/";
    private static final String meCatalogDevUrl = "http://me-catalog.dev.example/";

    /**
     * Read by getAnalyticsUrl and getAnalyticsBackupUrl respectively. Both are http, so the
     * downgrade never alters them.
     */
    private static final String analyticsUrl = "http://analytics.api.example/";
    private static final String analyticsBackupUrl = "http://analytics.api.example/";

    private static final String celcomUrl = "https://celcom-auth.api.example/";

    /** When set, catalog packages are read from {@link #getCatalogUrl()}. */
    public static boolean useCatalogPackageUrl = false;

    /**
     * Bases for the audio catalog getters. The production one is https and can be downgraded; the
     * development one is already http.
     */
    private static final String auCatalogUrl = "https://au-catalog.api.example/";
    private static final String auCatalogDevUrl = "http://au-catalog.dev.example/";

    /**
     * Resolves the redeem base from the key_debug_url_payment_redeem_googleplay entry. State 0
     * goes to getRedeemGooglePlayProdUrl, 1 to getRedeemGooglePlayDevUrl, 2 to the entry's extra
     * text, and any other state to a fixed literal. Without a usable entry, production is chosen.
     * The production and development getters look the same entry up again for their https
     * decision, so the preference map is read twice per resolution.
     */
    public static String getRedeemGooglePlayUrl() {
        // Read on every call rather than cached, so a switch saved to shared preferences applies
        // to the very next lookup.
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions userApiRequestOptions = switchUrlMap.get("key_debug_url_payment_redeem_googleplay");

        // An entry with an empty path counts as absent whatever its state, so it can select
        // neither development nor a custom address.
        if(userApiRequestOptions != null
                && !TextUtils.isEmpty(userApiRequestOptions.getPath())) {
            switch(userApiRequestOptions.getState()) {
                case 0:
                    return getRedeemGooglePlayProdUrl();
                case 1:
                    return getRedeemGooglePlayDevUrl();
                case 2:
                    // The custom address is returned as typed: neither isActive nor
                    // secureUrlsEnabled is applied, and whatever getExtra returns passes straight
                    // through.
                    return userApiRequestOptions.getExtra();
                default:
                    // Callers get this text in place of a base rather than null, so a null check
                    // will not catch an unrecognised state.
                    return "url not available";

            }
        } else {
            // The default when no usable entry exists: production, with secureUrlsEnabled alone
            // deciding the scheme.
            return getRedeemGooglePlayProdUrl();
        }
    }

    public static String getRedeemGooglePlayDevUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions userApiRequestOptions = switchUrlMap.get("key_debug_url_payment_redeem_googleplay");
        boolean useSecureForOb = secureUrlsEnabled;
        String urlLocation = androidPaymentDevUrl;

        if(userApiRequestOptions != null
                && !TextUtils.isEmpty(userApiRequestOptions.getPath())) {
            // A usable entry overrides the global flag both ways. isActive true keeps https even
            // when secureUrlsEnabled is false, and isActive false downgrades even when it is true.
            useSecureForOb = userApiRequestOptions.isActive();
        }

        if(useSecureForOb) {
            return urlLocation;
        } else {
            return StringUtils.replaceOnce(urlLocation, "https://", "http://");
        }
    }

    /**
     * Same rule as the development getter, applied to the production payment base. The entry's
     * state is never read here, only its path and isActive.
     */
    public static String getRedeemGooglePlayProdUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions userApiRequestOptions = switchUrlMap.get("key_debug_url_payment_redeem_googleplay");
        boolean useSecureForOb = secureUrlsEnabled;
        String urlLocation = androidPaymentUrl;

        if(userApiRequestOptions != null
                && !TextUtils.isEmpty(userApiRequestOptions.getPath())) {
            useSecureForOb = userApiRequestOptions.isActive();
        }

        if(useSecureForOb) {
            return urlLocation;
        } else {
            return StringUtils.replaceOnce(urlLocation, "https://", "http://");
        }
    }

    /**
     * Resolver for auUserUrl and auUserDevUrl under key_debug_url_auuserapi_service. It uses the
     * same state 0, 1, 2 and fallback mapping as getRedeemGooglePlayUrl.
     */
    public static String getAuUserApiUrl () {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions userApiRequestOptions = switchUrlMap.get("key_debug_url_auuserapi_service");

        if(userApiRequestOptions != null
                && !TextUtils.isEmpty(userApiRequestOptions.getPath())) {
            switch(userApiRequestOptions.getState()) {
                case 0:
                    return getAuUserApiProdUrl();
                case 1:
                    return getAuUserApiDevUrl();
                case 2:
                    return userApiRequestOptions.getExtra();
                default:
                    return "url not available";

            }
        } else {
            return getAuUserApiProdUrl();
        }
    }

    public static String getAuUserApiProdUrl () {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions userApiRequestOptions = switchUrlMap.get("key_debug_url_auuserapi_service");
        boolean useSecureForOb = secureUrlsEnabled;
        String urlLocation = auUserUrl;

        if(userApiRequestOptions != null
                && !TextUtils.isEmpty(userApiRequestOptions.getPath())) {
            useSecureForOb = userApiRequestOptions.isActive();
        }

        if(useSecureForOb) {
            return urlLocation;
        } else {
            return StringUtils.replaceOnce(urlLocation, "https://", "http://");
        }
    }

    /**
     * Like the production getter, the result is auUserDevUrl either way, since that base is http.
     */
    public static String getAuUserApiDevUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions userApiRequestOptions = switchUrlMap.get("key_debug_url_auuserapi_service");
        boolean useSecureForOb = secureUrlsEnabled;
        String urlLocation = auUserDevUrl;

        if(userApiRequestOptions != null
                && !TextUtils.isEmpty(userApiRequestOptions.getPath())) {
            useSecureForOb = userApiRequestOptions.isActive();
        }

        if(useSecureForOb) {
            return urlLocation;
        } else {
            return StringUtils.replaceOnce(urlLocation, "https://", "http://");
        }
    }

    /**
     * Resolves the user API through key_debug_url_userapi_service. Its production and development
     * getters read meUserUrl and meUserDevUrl.
     */
    public static String getUserApiUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions userApiRequestOptions = switchUrlMap.get("key_debug_url_userapi_service");

        if(userApiRequestOptions != null
                && !TextUtils.isEmpty(userApiRequestOptions.getPath())) {
            switch(userApiRequestOptions.getState()) {
                case 0:
                    return getUserApiProdUrl();
                case 1:
                    return getUserApiDevUrl();
                case 2:
                    return userApiRequestOptions.getExtra();
                default:
                    return "url not available";

            }
        } else {
            return getUserApiProdUrl();
        }
    }

    /**
     * Log API resolver over key_debug_url_log_api_service. State 2 returns the entry's extra
     * without any https decision.
     */
    public static String getLogApiUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions userApiRequestOptions = switchUrlMap.get("key_debug_url_log_api_service");

        if(userApiRequestOptions != null
                && !TextUtils.isEmpty(userApiRequestOptions.getPath())) {
            switch(userApiRequestOptions.getState()) {
                case 0:
                    return getLogApiProdUrl();
                case 1:
                    return getLogApiDevUrl();
                case 2:
                    return userApiRequestOptions.getExtra();
                default:
                    return "url not available";

            }
        } else {
            return getLogApiProdUrl();
        }
    }

    /**
     * Production log base: https by default, downgraded when the entry's isActive is false or,
     * with no usable entry, when secureUrlsEnabled is false.
     */
    public static String getLogApiProdUrl () {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions userApiRequestOptions = switchUrlMap.get("key_debug_url_log_api_service");
        boolean useSecureForOb = secureUrlsEnabled;
        String urlLocation = logUrl;

        if(userApiRequestOptions != null
                && !TextUtils.isEmpty(userApiRequestOptions.getPath())) {
            useSecureForOb = userApiRequestOptions.isActive();
        }

        if(useSecureForOb) {
            return urlLocation;
        } else {
            return StringUtils.replaceOnce(urlLocation, "https://", "http://");
        }
    }

    /**
     * The development log base is already http, so the result is the same however the secure flag
     * is set.
     */
    public static String getLogApiDevUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions userApiRequestOptions = switchUrlMap.get("key_debug_url_log_api_service");
        boolean useSecureForOb = secureUrlsEnabled;
        String urlLocation = logDevUrl;

        if(userApiRequestOptions != null
                && !TextUtils.isEmpty(userApiRequestOptions.getPath())) {
            useSecureForOb = userApiRequestOptions.isActive();
        }

        if(useSecureForOb) {
            return urlLocation;
        } else {
            return StringUtils.replaceOnce(urlLocation, "https://", "http://");
        }
    }

    public static String getUserApiProdUrl () {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions userApiRequestOptions = switchUrlMap.get("key_debug_url_userapi_service");
        boolean useSecureForOb = secureUrlsEnabled;
        String urlLocation = meUserUrl;

        if(userApiRequestOptions != null
                && !TextUtils.isEmpty(userApiRequestOptions.getPath())) {
            useSecureForOb = userApiRequestOptions.isActive();
        }

        if(useSecureForOb) {
            return urlLocation;
        } else {
            return StringUtils.replaceOnce(urlLocation, "https://", "http://");
        }
    }

    /**
     * meUserDevUrl is http, so this getter returns it unchanged in both branches.
     */
    public static String getUserApiDevUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions userApiRequestOptions = switchUrlMap.get("key_debug_url_userapi_service");
        boolean useSecureForOb = secureUrlsEnabled;
        String urlLocation = meUserDevUrl;

        if(userApiRequestOptions != null
                && !TextUtils.isEmpty(userApiRequestOptions.getPath())) {
            useSecureForOb = userApiRequestOptions.isActive();
        }

        if(useSecureForOb) {
            return urlLocation;
        } else {
            return StringUtils.replaceOnce(urlLocation, "https://", "http://");
        }
    }

    /**
     * Unlike the resolvers, this method reads the entry's state only to pick a custom base. States
     * 0, 1 and any other value all keep messageUrl, so it never yields the fixed literal that the
     * resolvers return for unknown states.
     */
    public static String getMessageApiUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions messageRequestOptions = switchUrlMap.get("key_debug_url_messageapi_service");
        boolean useSecureForOb = secureUrlsEnabled;
        String urlLocation = messageUrl;

        if(messageRequestOptions != null
                && !TextUtils.isEmpty(messageRequestOptions.getPath())) {
            useSecureForOb = messageRequestOptions.isActive();
            // the switch dialog's custom state (2) gives the message API's address, as it does the others'
            if (messageRequestOptions.getState() == 2) urlLocation = messageRequestOptions.getExtra();
        }

        // A state 2 custom address still goes through the downgrade here, so an https custom
        // address comes back as http when isActive is false.
        if(useSecureForOb) {
            return urlLocation;
        } else {
            return StringUtils.replaceOnce(urlLocation, "https://", "http://");
        }
    }

    /**
     * Shares the message switch entry but ignores its state. It always starts from messageUrl,
     * even while getMessageApiUrl returns a custom address.
     */
    public static String getMessageApiAltUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions messageRequestOptions = switchUrlMap.get("key_debug_url_messageapi_service");
        boolean useSecureForOb = secureUrlsEnabled;
        String urlLocation = messageUrl;

        if(messageRequestOptions != null
                && !TextUtils.isEmpty(messageRequestOptions.getPath())) {
            useSecureForOb = messageRequestOptions.isActive();
        }

        if(useSecureForOb) {
            return urlLocation;
        } else {
            return StringUtils.replaceOnce(urlLocation, "https://", "http://");
        }
    }

    /**
     * Analytics base with no production or development split: the key_debug_url_analytic_service
     * entry only toggles https, and analyticsUrl is plain http, so the result is fixed.
     */
    public static String getAnalyticsUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions analyticsRequestOptions = switchUrlMap.get("key_debug_url_analytic_service");
        boolean useSecureForOb = secureUrlsEnabled;
        String urlLocation = analyticsUrl;

        if(analyticsRequestOptions != null
                && !TextUtils.isEmpty(analyticsRequestOptions.getPath())) {
            useSecureForOb = analyticsRequestOptions.isActive();
        }

        if(useSecureForOb) {
            return urlLocation;
        } else {
            return StringUtils.replaceOnce(urlLocation, "https://", "http://");
        }
    }

    /**
     * Reads the same analytics entry as getAnalyticsUrl but returns analyticsBackupUrl; the state
     * is never consulted.
     */
    public static String getAnalyticsBackupUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions analyticsRequestOptions = switchUrlMap.get("key_debug_url_analytic_service");
        boolean useSecureForOb = secureUrlsEnabled;
        String urlLocation = analyticsBackupUrl;

        if(analyticsRequestOptions != null
                && !TextUtils.isEmpty(analyticsRequestOptions.getPath())) {
            useSecureForOb = analyticsRequestOptions.isActive();
        }

        if(useSecureForOb) {
            return urlLocation;
        } else {
            return StringUtils.replaceOnce(urlLocation, "https://", "http://");
        }
    }

    /**
     * Catalog resolver over key_debug_url_catalog_service, with state 0 mapped to getMeCatalogUrl
     * and state 1 to getMeCatalogDevUrl.
     */
    public static String getCatalogUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions catalogRequestOptions = switchUrlMap.get("key_debug_url_catalog_service");

        if(catalogRequestOptions != null
                && !TextUtils.isEmpty(catalogRequestOptions.getPath())) {
            switch(catalogRequestOptions.getState()) {
                case 0:
                    return getMeCatalogUrl();
                case 1:
                    return getMeCatalogDevUrl();
                case 2:
                    return catalogRequestOptions.getExtra();
                default:
                    return "url not available";
            }
        } else {
            return getMeCatalogUrl();
        }
    }

    /**
     * Returns the field directly rather than through a local, with the same downgrade rule as the
     * other production getters; the https base becomes http when the secure flag is false.
     */
    public static String getMeCatalogUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_catalog_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return meCatalogUrl;
        } else {
            return StringUtils.replaceOnce(meCatalogUrl, "https://", "http://");
        }
    }

    /**
     * meCatalogDevUrl is http, so both branches give the same text.
     */
    public static String getMeCatalogDevUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_catalog_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return meCatalogDevUrl;
        } else {
            return StringUtils.replaceOnce(meCatalogDevUrl, "https://", "http://");
        }
    }

    /**
     * Audio catalog production base, reached from getAudioCatalogUrl in state 0 or when no usable
     * entry exists.
     */
    public static String getAudioCatalogProdUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions audioCatalogRequestOptions = switchUrlMap.get("key_debug_url_audiocatalog_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(audioCatalogRequestOptions != null
                && !TextUtils.isEmpty(audioCatalogRequestOptions.getPath())) {
            useSecureForOb = audioCatalogRequestOptions.isActive();
        }

        if(useSecureForOb) {
            return auCatalogUrl;
        } else {
            return StringUtils.replaceOnce(auCatalogUrl, "https://", "http://");
        }
    }

    /**
     * auCatalogDevUrl is http, so the downgrade branch changes nothing.
     */
    public static String getAudioCatalogDevUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions audioCatalogRequestOptions = switchUrlMap.get("key_debug_url_audiocatalog_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(audioCatalogRequestOptions != null
                && !TextUtils.isEmpty(audioCatalogRequestOptions.getPath())) {
            useSecureForOb = audioCatalogRequestOptions.isActive();
        }

        if(useSecureForOb) {
            return auCatalogDevUrl;
        } else {
            return StringUtils.replaceOnce(auCatalogDevUrl, "https://", "http://");
        }
    }


    /**
     * Resolver for key_debug_url_audiocatalog_service. It follows the shared state mapping,
     * including the fixed literal for unrecognised states.
     */
    public static String getAudioCatalogUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions audioCatalogRequestOptions = switchUrlMap.get("key_debug_url_audiocatalog_service");

        if(audioCatalogRequestOptions != null
                && !TextUtils.isEmpty(audioCatalogRequestOptions.getPath())) {
            switch(audioCatalogRequestOptions.getState()) {
                case 0:
                    return getAudioCatalogProdUrl();
                case 1:
                    return getAudioCatalogDevUrl();
                case 2:
                    return audioCatalogRequestOptions.getExtra();
                default:
                    return "url not available";
            }
        } else {
            return getAudioCatalogProdUrl();
        }
    }

    /**
     * Account resolver. Its key_debug_url_account_service entry is also read by the
     * push-registration getters, so a change here affects both services.
     */
    public static String getAccountUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions accountRequestOptions = switchUrlMap.get("key_debug_url_account_service");

        if(accountRequestOptions != null
                && !TextUtils.isEmpty(accountRequestOptions.getPath())) {
            switch(accountRequestOptions.getState()) {
                case 0:
                    return getAccountProdUrl();
                case 1:
                    return getAccountDevUrl();
                case 2:
                    return accountRequestOptions.getExtra();
                default:
                    return "url not available";
            }
        } else {
            return getAccountProdUrl();
        }
    }

    /**
     * accountsUrl is https, so this getter can return either scheme depending on isActive or
     * secureUrlsEnabled.
     */
    public static String getAccountProdUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_account_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return accountsUrl;
        } else {
            return StringUtils.replaceOnce(accountsUrl, "https://", "http://");
        }
    }

    /**
     * accountsDevUrl is already http; the secure flag has no visible effect on it.
     */
    public static String getAccountDevUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_account_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return accountsDevUrl;
        } else {
            return StringUtils.replaceOnce(accountsDevUrl, "https://", "http://");
        }
    }

    /**
     * Push registration has no switch key of its own; it reads key_debug_url_account_service. A
     * state 2 custom address entered for accounts is therefore returned here too, and states 0 and
     * 1 move both services together.
     */
    public static String getPushRegUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions accountRequestOptions = switchUrlMap.get("key_debug_url_account_service");

        if(accountRequestOptions != null
                && !TextUtils.isEmpty(accountRequestOptions.getPath())) {
            switch(accountRequestOptions.getState()) {
                case 0:
                    return getPushRegProdUrl();
                case 1:
                    return getPushRegDevUrl();
                case 2:
                    return accountRequestOptions.getExtra();
                default:
                    return "url not available";
            }
        } else {
            return getPushRegProdUrl();
        }
    }

    /**
     * pushRegUrl is http, so isActive and secureUrlsEnabled leave the result unchanged.
     */
    public static String getPushRegProdUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_account_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return pushRegUrl;
        } else {
            return StringUtils.replaceOnce(pushRegUrl, "https://", "http://");
        }
    }

    /**
     * Same as the production getter; pushRegDevUrl is also http.
     */
    public static String getPushRegDevUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_account_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return pushRegDevUrl;
        } else {
            return StringUtils.replaceOnce(pushRegDevUrl, "https://", "http://");
        }
    }

    /**
     * Delegates entirely to getUserLibraryUrl, so it follows the same switch entry and fallback.
     */
    public static String getDefaultUserLibraryUrl() {
        return getUserLibraryUrl();
    }

    /**
     * User-library resolver over key_debug_url_userlibrary_service, using the shared state
     * mapping.
     */
    public static String getUserLibraryUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions accountRequestOptions = switchUrlMap.get("key_debug_url_userlibrary_service");

        if(accountRequestOptions != null
                && !TextUtils.isEmpty(accountRequestOptions.getPath())) {
            switch(accountRequestOptions.getState()) {
                case 0:
                    return getUserLibraryProdUrl();
                case 1:
                    return getUserLibraryDevUrl();
                case 2:
                    return accountRequestOptions.getExtra();
                default:
                    return "url not available";
            }
        } else {
            return getUserLibraryProdUrl();
        }
    }

    /**
     * userLibraryUrl is https and is downgraded when the resolved secure flag is false.
     */
    public static String getUserLibraryProdUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_userlibrary_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return userLibraryUrl;
        } else {
            return StringUtils.replaceOnce(userLibraryUrl, "https://", "http://");
        }
    }

    /**
     * userLibraryDevUrl is http, so both branches return it unchanged.
     */
    public static String getUserLibraryDevUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_userlibrary_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return userLibraryDevUrl;
        } else {
            return StringUtils.replaceOnce(userLibraryDevUrl, "https://", "http://");
        }
    }

    /**
     * Shop resolver for key_debug_url_shopv4_service. State 0 reaches shopUrl through
     * getShopV4ProdUrl, and state 1 reaches shopV4DevUrl.
     */
    public static String getShopV4Url() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions ShopV4RequestOptions = switchUrlMap.get("key_debug_url_shopv4_service");

        if(ShopV4RequestOptions != null
                && !TextUtils.isEmpty(ShopV4RequestOptions.getPath())) {
            switch(ShopV4RequestOptions.getState()) {
                case 0:
                    return getShopV4ProdUrl();
                case 1:
                    return getShopV4DevUrl();
                case 2:
                    return ShopV4RequestOptions.getExtra();
                default:
                    return "url not available";
            }
        } else {
            return getShopV4ProdUrl();
        }
    }

    /**
     * Because shopV4DevUrl is https, a false isActive turns it into http here.
     */
    public static String getShopV4DevUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_shopv4_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return shopV4DevUrl;
        } else {
            return StringUtils.replaceOnce(shopV4DevUrl, "https://", "http://");
        }
    }

    /**
     * Production shop base, taken from shopUrl rather than a v4-named field.
     */
    public static String getShopV4ProdUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_shopv4_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return shopUrl;
        } else {
            return StringUtils.replaceOnce(shopUrl, "https://", "http://");
        }
    }

    /**
     * Store resolver over key_debug_url_store_service. Both bases it can return are set from
     * outside through setters.
     */
    public static String getStoreUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions storeRequestOptions = switchUrlMap.get("key_debug_url_store_service");

        if(storeRequestOptions != null
                && !TextUtils.isEmpty(storeRequestOptions.getPath())) {
            switch(storeRequestOptions.getState()) {
                case 0:
                    return getStoreProdUrl();
                case 1:
                    return getStoreDevUrl();
                case 2:
                    return storeRequestOptions.getExtra();
                default:
                    return "url not available";
            }
        } else {
            return getStoreProdUrl();
        }
    }

    /**
     * storeProdUrl is empty until setStoreProdUrl runs, and both rewrites leave empty text empty.
     * The rewrites run in order: scheme first, then the first /jsons/. A base containing https and
     * /jsons/ ends up as http with /json/, while a base without /jsons/ only has its scheme
     * changed.
     */
    public static String getStoreProdUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_store_service");
        boolean useSecureForStore = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForStore = requestOptions.isActive();
        }

        if(useSecureForStore) {
            return storeProdUrl;
        } else {
            // The plain http store endpoint lives under /json/ instead of /jsons/
            return StringUtils.replaceOnce(StringUtils.replaceOnce(storeProdUrl, "https://", "http://"), "/jsons/", "/json/");
        }
    }

    /**
     * Same two-step rewrite as getStoreProdUrl, applied to storeDevUrl.
     */
    public static String getStoreDevUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_store_service");
        boolean useSecureForStore = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForStore = requestOptions.isActive();
        }

        if(useSecureForStore) {
            return storeDevUrl;
        } else {
            return StringUtils.replaceOnce(StringUtils.replaceOnce(storeDevUrl, "https://", "http://"), "/jsons/", "/json/");
        }
    }

    /**
     * Book-service resolver over key_debug_url_bookservice_service. Both non-custom results depend
     * on values supplied by the setters below.
     */
    public static String getBookServiceUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions bookServiceRequestOptions = switchUrlMap.get("key_debug_url_bookservice_service");

        if(bookServiceRequestOptions != null
                && !TextUtils.isEmpty(bookServiceRequestOptions.getPath())) {
            switch(bookServiceRequestOptions.getState()) {
                case 0:
                    return getBookServiceProdUrl();
                case 1:
                    return getBookServiceDevUrl();
                case 2:
                    return bookServiceRequestOptions.getExtra();
                default:
                    return "url not available";
            }
        } else {
            return getBookServiceProdUrl();
        }
    }

    /**
     * Returns empty text until setBookServiceProdUrl is called, whichever branch runs.
     */
    public static String getBookServiceProdUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions bookServiceRequestOptions = switchUrlMap.get("key_debug_url_bookservice_service");
        boolean useSecureForBookService = secureUrlsEnabled;

        if(bookServiceRequestOptions != null
                && !TextUtils.isEmpty(bookServiceRequestOptions.getPath())) {
            useSecureForBookService = bookServiceRequestOptions.isActive();
        }

        if(useSecureForBookService) {
            return bookServiceProdUrl;
        } else {
            return StringUtils.replaceOnce(bookServiceProdUrl, "https://", "http://");
        }
    }

    /**
     * Returns empty text until setBookServiceDevUrl is called; a later https value is downgraded
     * by the same rule as the other getters.
     */
    public static String getBookServiceDevUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions bookServiceRequestOptions = switchUrlMap.get("key_debug_url_bookservice_service");
        boolean useSecureForBookService = secureUrlsEnabled;

        if(bookServiceRequestOptions != null
                && !TextUtils.isEmpty(bookServiceRequestOptions.getPath())) {
            useSecureForBookService = bookServiceRequestOptions.isActive();
        }

        if(useSecureForBookService) {
            return bookServiceDevUrl;
        } else {
            return StringUtils.replaceOnce(bookServiceDevUrl, "https://", "http://");
        }
    }

    /**
     * Replaces the shared production book-service base for every later caller. The value is stored
     * as given and only rewritten when read.
     */
    public static void setBookServiceProdUrl(String bookServiceProdUrl) {
        ServiceUrls.bookServiceProdUrl = bookServiceProdUrl;
    }

    /**
     * Stores the development book-service base as given; getBookServiceDevUrl applies the scheme
     * rule when it is read.
     */
    public static void setBookServiceDevUrl(String bookServiceDevUrl) {
        ServiceUrls.bookServiceDevUrl = bookServiceDevUrl;
    }

    /**
     * Plain accessors with no switch lookup and no scheme rewrite, so secureUrlsEnabled has no
     * effect on them.
     */
    public static String getServiceUrl() { return serviceUrl; }
    public static String getCloudServiceUrl() { return cloudServiceUrl; }

    /**
     * These setters overwrite shared static fields. The store getters read the stored values and
     * apply their rewrites at read time, so callers should set them before the first store lookup.
     */
    public static void setServiceUrl(String serviceUrl) { ServiceUrls.serviceUrl = serviceUrl; }
    public static void setStoreProdUrl(String storeProdUrl) { ServiceUrls.storeProdUrl = storeProdUrl; }
    public static void setStoreDevUrl(String storeDevUrl) { ServiceUrls.storeDevUrl = storeDevUrl; }

    /**
     * Both go straight to the field; the account switch entry plays no part.
     */
    public static String getAccountServiceUrl() { return accountServiceUrl; }
    public static void setAccountServiceUrl(String accountServiceUrl) { ServiceUrls.accountServiceUrl = accountServiceUrl; }

    /**
     * Plain accessors for the shared checkout base; no scheme handling is applied.
     */
    public static String getCheckoutUrl() { return checkoutUrl; }
    public static void setCheckoutUrl(String checkoutUrl) { ServiceUrls.checkoutUrl = checkoutUrl; }

    /**
     * Resolver over key_debug_url_payment_paysbuy_service, using the shared state mapping.
     */
    public static String getPaysbuyUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions paysbuyRequestOptions = switchUrlMap.get("key_debug_url_payment_paysbuy_service");

        if(paysbuyRequestOptions != null
                && !TextUtils.isEmpty(paysbuyRequestOptions.getPath())) {
            switch(paysbuyRequestOptions.getState()) {
                case 0:
                    return getPaysbuyProdUrl();
                case 1:
                    return getPaysbuyDevUrl();
                case 2:
                    return paysbuyRequestOptions.getExtra();
                default:
                    return "url not available";
            }
        } else {
            return getPaysbuyProdUrl();
        }
    }

    /**
     * paysbuyUrl is http, so the secure flag never alters it.
     */
    public static String getPaysbuyProdUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_payment_paysbuy_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return paysbuyUrl;
        } else {
            return StringUtils.replaceOnce(paysbuyUrl, "https://", "http://");
        }
    }

    /**
     * The development branch returns paysbuyAltUrl, which is also http, so this getter likewise
     * returns its base unchanged.
     */
    public static String getPaysbuyDevUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_payment_paysbuy_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return paysbuyAltUrl;
        } else {
            return StringUtils.replaceOnce(paysbuyAltUrl, "https://", "http://");
        }
    }

    /**
     * Resolver over key_debug_url_payment_omise_service. Its production and development getters
     * appear further down, after the 123 getters.
     */
    public static String getOmiseUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions omiseRequestOptions = switchUrlMap.get("key_debug_url_payment_omise_service");

        if(omiseRequestOptions != null
                && !TextUtils.isEmpty(omiseRequestOptions.getPath())) {
            switch(omiseRequestOptions.getState()) {
                case 0:
                    return getOmiseProdUrl();
                case 1:
                    return getOmiseDevUrl();
                case 2:
                    return omiseRequestOptions.getExtra();
                default:
                    return "url not available";
            }
        } else {
            return getOmiseProdUrl();
        }
    }

    /**
     * Resolver over key_debug_url_payment_mol_service, using the shared state mapping.
     */
    public static String getMolpayUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions molpayRequestOptions = switchUrlMap.get("key_debug_url_payment_mol_service");

        if(molpayRequestOptions != null
                && !TextUtils.isEmpty(molpayRequestOptions.getPath())) {
            switch(molpayRequestOptions.getState()) {
                case 0:
                    return getMolpayProdUrl();
                case 1:
                    return getMolpayDevUrl();
                case 2:
                    return molpayRequestOptions.getExtra();
                default:
                    return "url not available";
            }
        } else {
            return getMolpayProdUrl();
        }
    }

    /**
     * molpayUrl is http, so both branches return it unchanged.
     */
    public static String getMolpayProdUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_payment_mol_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return molpayUrl;
        } else {
            return StringUtils.replaceOnce(molpayUrl, "https://", "http://");
        }
    }

    /**
     * The same holds for molpayDevUrl.
     */
    public static String getMolpayDevUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_payment_mol_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return molpayDevUrl;
        } else {
            return StringUtils.replaceOnce(molpayDevUrl, "https://", "http://");
        }
    }

    /**
     * Resolver for key_debug_url_payment_123_service. Only state 2 can give a result other than
     * placeholderUrlOne, because both getters return that same field.
     */
    public static String get123Url() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions urlOneRequestOptions = switchUrlMap.get("key_debug_url_payment_123_service");

        if(urlOneRequestOptions != null
                && !TextUtils.isEmpty(urlOneRequestOptions.getPath())) {
            switch(urlOneRequestOptions.getState()) {
                case 0:
                    return get123ProdUrl();
                case 1:
                    return get123DevUrl();
                case 2:
                    return urlOneRequestOptions.getExtra();
                default:
                    return "url not available";
            }
        } else {
            return get123ProdUrl();
        }
    }

    /**
     * Reads placeholderUrlOne, exactly as get123ProdUrl does.
     */
    public static String get123DevUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_payment_123_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return placeholderUrlOne;
        } else {
            return StringUtils.replaceOnce(placeholderUrlOne, "https://", "http://");
        }
    }

    /**
     * Shares its field with get123DevUrl, so production and development cannot differ for this
     * service.
     */
    public static String get123ProdUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_payment_123_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return placeholderUrlOne;
        } else {
            return StringUtils.replaceOnce(placeholderUrlOne, "https://", "http://");
        }
    }

    /**
     * omiseUrl is https and is downgraded when isActive, or secureUrlsEnabled without an entry, is
     * false.
     */
    public static String getOmiseProdUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions omiseRequestOptions = switchUrlMap.get("key_debug_url_payment_omise_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(omiseRequestOptions != null
                && !TextUtils.isEmpty(omiseRequestOptions.getPath())) {
            useSecureForOb = omiseRequestOptions.isActive();
        }

        if(useSecureForOb) {
            return omiseUrl;
        } else {
            return StringUtils.replaceOnce(omiseUrl, "https://", "http://");
        }
    }

    /**
     * omiseDevUrl is already http, so the result does not change.
     */
    public static String getOmiseDevUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions omiseRequestOptions = switchUrlMap.get("key_debug_url_payment_omise_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(omiseRequestOptions != null
                && !TextUtils.isEmpty(omiseRequestOptions.getPath())) {
            useSecureForOb = omiseRequestOptions.isActive();
        }

        if(useSecureForOb) {
            return omiseDevUrl;
        } else {
            return StringUtils.replaceOnce(omiseDevUrl, "https://", "http://");
        }
    }

    /**
     * Resolver over key_debug_url_payment_counterservice_service, using the shared state mapping.
     */
    public static String getCounterServiceUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions counterServiceRequestOptions = switchUrlMap.get("key_debug_url_payment_counterservice_service");

        if(counterServiceRequestOptions != null
                && !TextUtils.isEmpty(counterServiceRequestOptions.getPath())) {
            switch(counterServiceRequestOptions.getState()) {
                case 0:
                    return getCounterServiceProdUrl();
                case 1:
                    return getCounterServiceDevUrl();
                case 2:
                    return counterServiceRequestOptions.getExtra();
                default:
                    return "url not available";
            }
        } else {
            return getCounterServiceProdUrl();
        }
    }

    /**
     * counterServiceUrl is https, so the secure flag decides the scheme returned.
     */
    public static String getCounterServiceProdUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_payment_counterservice_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return counterServiceUrl;
        } else {
            return StringUtils.replaceOnce(counterServiceUrl, "https://", "http://");
        }
    }

    /**
     * counterServiceDevUrl is http and returned unchanged either way.
     */
    public static String getCounterServiceDevUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_payment_counterservice_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return counterServiceDevUrl;
        } else {
            return StringUtils.replaceOnce(counterServiceDevUrl, "https://", "http://");
        }
    }

    /**
     * Resolver over key_debug_url_payment_center_service, using the shared state mapping.
     */
    public static String getPaymentCenterUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions paymentCenterRequestOptions = switchUrlMap.get("key_debug_url_payment_center_service");

        if(paymentCenterRequestOptions != null
                && !TextUtils.isEmpty(paymentCenterRequestOptions.getPath())) {
            switch(paymentCenterRequestOptions.getState()) {
                case 0:
                    return getPaymentCenterProdUrl();
                case 1:
                    return getPaymentCenterDevUrl();
                case 2:
                    return paymentCenterRequestOptions.getExtra();
                default:
                    return "url not available";
            }
        } else {
            return getPaymentCenterProdUrl();
        }
    }

    /**
     * The https production base follows the downgrade rule.
     */
    public static String getPaymentCenterProdUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_payment_center_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return paymentCenterUrl;
        } else {
            return StringUtils.replaceOnce(paymentCenterUrl, "https://", "http://");
        }
    }

    /**
     * The http development base is unaffected by the downgrade rule.
     */
    public static String getPaymentCenterDevUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_payment_center_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return paymentCenterDevUrl;
        } else {
            return StringUtils.replaceOnce(paymentCenterDevUrl, "https://", "http://");
        }
    }

    /**
     * Report-problem resolver over key_debug_url_report_problem_service. Both of its getters
     * return the backend bases.
     */
    public static String getReportProblemUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions userApiRequestOptions = switchUrlMap.get("key_debug_url_report_problem_service");

        if(userApiRequestOptions != null
                && !TextUtils.isEmpty(userApiRequestOptions.getPath())) {
            switch(userApiRequestOptions.getState()) {
                case 0:
                    return getReportProblemProdUrl();
                case 1:
                    return getReportProblemDevUrl();
                case 2:
                    return userApiRequestOptions.getExtra();
                default:
                    return "url not available";

            }
        } else {
            return getReportProblemProdUrl();
        }
    }

    /**
     * Production resolves to backendUrl, which is https and has no trailing slash.
     */
    public static String getReportProblemProdUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_report_problem_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return backendUrl;
        } else {
            return StringUtils.replaceOnce(backendUrl, "https://", "http://");
        }
    }

    /**
     * backendDevUrl is http, so both branches return the same text.
     */
    public static String getReportProblemDevUrl() {
        Map<String, RequestOptions> switchUrlMap = PrefUtils.SwitchUrl.getMapSwitchUrlInfoFromSharePref();
        RequestOptions requestOptions = switchUrlMap.get("key_debug_url_report_problem_service");
        boolean useSecureForOb = secureUrlsEnabled;

        if(requestOptions != null
                && !TextUtils.isEmpty(requestOptions.getPath())) {
            useSecureForOb = requestOptions.isActive();
        }

        if(useSecureForOb) {
            return backendDevUrl;
        } else {
            return StringUtils.replaceOnce(backendDevUrl, "https://", "http://");
        }
    }

    /** @return the base of the Celcom sign-up service. */
    public static String getCelcomUrl() {
        // No switch lookup or downgrade happens here, so this base keeps https even when
        // secureUrlsEnabled is false.
        return celcomUrl;
    }

    /**
     * Returns the base unchanged. It ends with an open appid= query parameter, so the caller
     * completes it by appending a value.
     */
    public static String getWidgetUrl() {
        return widgetBaseUrl;
    }


}
