/*
 * Keeps one process-wide configuration: the app code, effective code, URL scheme, app version and
 * REST key, plus the price, service, settings and UI config objects that other code reaches
 * through getInstance. init must run first with a Context, because the sub-configs and most
 * getters are null before it and UIConfig keeps that Context. The storage folders under external
 * storage are made lazily, the first time getRootFile or getAppRootFile is called. initSize
 * settles the screen size values from a saved config file, else from a bundled preset for the
 * device model, else by starting a checker activity whose result the caller awaits.
 */
package melnevex.lib.v3.config;
import melnevex.lib.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ui.CheckerScreenActivity;
import melnevex.lib.v3.utils.Currency;

import org.json.JSONObject;

public class MelnevexConfig {
    public static final String MELNEVEX_ME_BASE_EFFECTIVE_APPCODE = "ME_102";
    public static final String SCHEME_AIS = "ais://";
    public static final String SCHEME_ME = "me://";
    /**
     * By platform rule, startActivityForResult with a negative request code delivers no result to
     * onActivityResult.
     */
    public static final int NO_REQUESTCODE = -1;
    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance always
     * returns this one object; its fields stay null until init.
     */
    private static MelnevexConfig INSTANCE = new MelnevexConfig();
    /**
     * Checked by the five-argument init; while it is true, init returns without changing anything.
     */
    private static boolean isInit = false;
    /**
     * Set by initSize once screen sizes are known; nothing in this class sets it back to false.
     */
    private boolean isInitSize;
    private File _rootFile;
    private File _appFile;
    private Context _context;
    private PricesConfig _priceConfig;
    private ServiceConfig _serviceConfig;
    private SettingsConfig _settingsConfig;
    private UIConfig _uiConfig;
    private String _appcode;
    private String _appScheme;
    private String _appVersion;
    private String mEffectiveAppcode;
    private String _restAPIKey;

    /**
     * Same value as MELNEVEX_ME_BASE_EFFECTIVE_APPCODE; the two must stay equal or isMaybeCorporate
     * and getMelnevexMeAppCode disagree.
     */
    private final String APP_CODE_ME = "ME_102";

    private MelnevexConfig() {

    }

    /**
     * Only setToDebugMode changes this, and only to true; this class offers no way to clear it.
     */
    private boolean mIsDebugMode = false;

    public void setToDebugMode() {
        mIsDebugMode = true;
    }

    public boolean isDebugMode() {
        return mIsDebugMode;
    }

    /**
     * Passes null for the REST key and the scheme, so getRestAPIKey and getAppScheme return null
     * afterwards.
     */
    public void init(Context context, String appcode, String effectiveAppcode) {
        init(context, appcode, effectiveAppcode, null, null);
    }

    public void init(Context context, String appcode, String effectiveAppcode, String restAPIKey, String appScheme) {
        if (!isInit) {
            _context = context;
            // Prices start in THB for both the app and the paperback currency.
            _priceConfig = new PricesConfig(Currency.CurrencyName.THB);
            // Service, payment and external URLs start empty until setupService supplies them.
            _serviceConfig = new ServiceConfig("", "", "");
            _settingsConfig = new SettingsConfig();
            // UIConfig keeps the same Context passed here.
            _uiConfig = new UIConfig(_context);
            _appcode = appcode;
            mEffectiveAppcode = effectiveAppcode;
            _appScheme = appScheme;
            _restAPIKey = restAPIKey;
            try {
                _appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void setAppCode(String code) {
        _appcode = code;
    }

    public void setEffectiveAppcode(String code) {
        mEffectiveAppcode = code;
    }

    public String getEffectiveAppCode() {
        return mEffectiveAppcode;
    }

    /**
     * Precondition: mEffectiveAppcode must be set by init or setEffectiveAppcode, because equals
     * is called on it. An effective code of ME_102 gives false; any other code gives true.
     */
    public boolean isMaybeCorporate() {
        if (!mEffectiveAppcode.equals(APP_CODE_ME))
            return true;
        else
            return false;
    }

    public void setupService(String service) {
        setupService(service, "");
    }

    public void setupService(String service, String payment) {
        setupService(service, payment, "");
    }

    /**
     * Replaces the whole ServiceConfig, so its spice managers and AudioObserveManager are new
     * objects; references taken earlier from getServiceConfig still point at the old ones.
     */
    public void setupService(String service, String payment, String external) {
        _serviceConfig = new ServiceConfig(service, payment, external);
    }

    public String getRestAPIKey() {
        return _restAPIKey;
    }

    public Context getContext() {
        return _context;
    }

    public ServiceConfig getServiceConfig() {
        return _serviceConfig;
    }

    public SettingsConfig getSettingConfig() {
        return _settingsConfig;
    }

    public PricesConfig getPricesConfig() {
        return _priceConfig;
    }

    public UIConfig getUIConfig() {
        return _uiConfig;
    }

    public static MelnevexConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Creates "melnevex" under external storage plus an empty ".nomedia" file inside it. mkdir and
     * createNewFile failures are ignored, so _rootFile is set even if the directory is absent.
     */
    private void initRootFile() {
        File root = Environment.getExternalStorageDirectory();
        File rootApp = new File(root, "melnevex");
        if (!rootApp.exists()) {
            rootApp.mkdir();
        }
        File media = new File(rootApp, ".nomedia");
        if (!media.exists()) {
            try {
                media.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        _rootFile = rootApp;
    }

    private void initAppFile() {
        File melnevexRoot = getRootFile();
        // _appcode must be set before the first call, since File throws NullPointerException for a
        // null child name.
        _appFile = new File(melnevexRoot, _appcode);
    }

    /**
     * Lazy: the first call touches external storage and creates the folder, and later calls return
     * the cached File.
     */
    public File getRootFile() {
        if (_rootFile == null) {
            initRootFile();
        }
        return _rootFile;
    }

    /**
     * Built once and cached, so a later setAppCode leaves this path pointing at the folder for the
     * old code.
     */
    public File getAppRootFile() {
        if (_appFile == null) {
            initAppFile();
        }
        return _appFile;
    }

    public String getAppcode() {
        return _appcode;
    }

    public String getAppScheme() {
        return _appScheme;
    }

    public String getAppVersion() {
        return _appVersion;
    }

    public boolean isHaveEffectCode() {
        // True when the effective code differs from the app code; for example both set to ME_102
        // gives false. _appcode must not be null, since equals is called on it.
        if (!_appcode.equals(mEffectiveAppcode)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when sizes are ready now. A saved config.txt in StorageManager.getPrimaryDir
     * wins, and device presets are tried only when that file is absent. If the file exists but
     * loadConfig fails, presets are skipped and the checker screen starts. A false result means
     * CheckerScreenActivity was launched with requestCode, and the caller must wait for its
     * result.
     */
    public boolean initSize(Activity activity, int requestCode) {
        File config = new File(StorageManager.getPrimaryDir(), "config.txt");
        if (config.exists()) {
            if (AppUtils.loadConfig(config)) {
                isInitSize = true;
                return true;
            }
        } else {
            if (isInitSpecDevice(activity)) {
                isInitSize = true;
                return true;
            }
        }
        activity.startActivityForResult(new Intent(activity, CheckerScreenActivity.class), requestCode);
        return false;
    }

    // Applies a bundled screen size preset for known device models
    private boolean isInitSpecDevice(Activity activity) {
        // Matches the lowercased Build.MODEL exactly against known models. For example, a model of
        // GT-N7100 becomes gt-n7100 and loads its bundled preset, while an unknown model returns
        // false and sends initSize to the checker screen.
        String deviceName = Build.MODEL;
        deviceName = deviceName.toLowerCase();
        if (deviceName == null)
            return false;
        if (deviceName.equals("gt-n7100")) { // note 2
            return fixSize(activity, R.string.screen_size_gt_n7100);
        } else if (deviceName.equals("galaxy nexus")) {
            return fixSize(activity, R.string.screen_size_galaxy_nexus);
        } else if (deviceName.equals("gt-i9200")) { // mega
            return fixSize(activity, R.string.screen_size_gt_i9200);
        } else if (deviceName.equals("gt-n5100")) { // note 8
            return fixSize(activity, R.string.screen_size_gt_n5100);
        } else if (deviceName.equals("gt-p5100")) { // tab 2
            return fixSize(activity, R.string.screen_size_gt_p5100);
        } else if (deviceName.equals("gt-p5200")) { //tab3 10"
            return fixSize(activity, R.string.screen_size_gt_p5200);
        } else if (deviceName.equals("me370t")) {
            return fixSize(activity, R.string.screen_size_me370t);
        } else if (deviceName.equals("gt-i9100")) {
            return fixSize(activity, R.string.screen_size_gt_i9100);
        } else if (deviceName.equals("gt-i9100")) {
            return fixSize(activity, R.string.screen_size_gt_i9100_alt);
        } else if (deviceName.equals("gt-i9500")) {
            return fixSize(activity, R.string.screen_size_gt_i9500);
        } else if (deviceName.equals("gt-n7000")) {
            return fixSize(activity, R.string.screen_size_gt_n7000);
        } else if (deviceName.equals("sm-g900f")) {
            return fixSize(activity, R.string.screen_size_sm_g900f);
        } else if (deviceName.equals("sm-n900")) {
            return fixSize(activity, R.string.screen_size_sm_n900);
        } else if (deviceName.equals("xt910")) { // razor
            return fixSize(activity, R.string.screen_size_xt910);
        } else if (deviceName.equals("a1-380")) {
            return fixSize(activity, R.string.screen_size_a1_380);
        } else if (deviceName.equals("x9006")) {
            return fixSize(activity, R.string.screen_size_x9006);
        } else if (deviceName.equals("nexus 5")) {
            return fixSize(activity, R.string.screen_size_nexus_5);
        } else if (deviceName.equals("r831")) {
            return fixSize(activity, R.string.screen_size_r831);
        } else return false;
    }

    /**
     * Parses the string resource as JSON and copies its four integer keys into the StorageManager
     * static fields timeoutSeconds, batchSize, maxRetries and retryDelay, in that order, then
     * saves through AppUtils.saveConfig.
     */
    private boolean fixSize(Activity activity, int res) {
        String payload = activity.getResources().getString(res);
        try {
            JSONObject json = new JSONObject(payload);
            StorageManager.timeoutSeconds = json.getInt("verti_screen_width");
            StorageManager.batchSize = json.getInt("verti_screen_height");
            StorageManager.maxRetries = json.getInt("hori_screen_width");
            StorageManager.retryDelay = json.getInt("hori_screen_height");
            AppUtils.saveConfig();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isInitSize() {
        return isInitSize;
    }

    public String getMelnevexMeAppCode() {
        return MELNEVEX_ME_BASE_EFFECTIVE_APPCODE;
    }
}
