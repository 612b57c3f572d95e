package melnevex.lib;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.ObImageDecoder;
import com.nostra13.universalimageloader.core.decode.ObImageDownloader;
import com.parse.Parse;

import java.util.HashMap;

import melnevex.lib.config.StorageManager;
import melnevex.lib.request.AppSession;
import melnevex.lib.v3.config.MelnevexConfig;

/**
 * The store app's Application: sets up the configuration, the storage folders with the service
 * URLs and the image loader before the first screen, and holds the analytics trackers that the
 * screens report to.
 */
public class AnalyticsApplication extends Application {
    public static final String APP_CODE = MelnevexConfig.MELNEVEX_ME_BASE_EFFECTIVE_APPCODE;
    public static final String APP_SCHEME = "melnevex";
    private static final String TRACKING_ID = "UA-0000000-1";

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();
    /** Parse takes one initialize a process. */
    private static boolean parseInitialized;

    @Override
    public void onCreate() {
        super.onCreate();
        MelnevexConfig config = MelnevexConfig.getInstance();
        config.init(this, APP_CODE, APP_CODE, null, APP_SCHEME);
        config.setupService("https://service.api.example/", "https://payment.api.example/", "https://external.api.example/");
        StorageManager.configure("Melnevex", "https://bookservice.api.example/", "http://bookservice.dev.example/",
                "https://service.api.example/", "https://store.api.example/", "http://store.dev.example/");
        // this device's id, which sign-in sends and the devices list and About show
        StorageManager.appName = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        AppSession.init();
        if (!parseInitialized) Parse.initialize(new Parse.Configuration.Builder(this).applicationId(StorageManager.parseAppId)
                .clientKey(StorageManager.parseClientKey).server(System.getProperty("melnevex.parse.url", "https://api.parse.com/1/")).build());
        parseInitialized = true;
        // the app code that the book service and library requests send, as AccountApiClient's other tokenContext does
        // (AppSession keeps it as its "language")
        AppSession.getInstance().setLanguage(StorageManager.folderName);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        // the app's own downloader and decoder, which read the images stored on the device (enfile://)
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new ObImageDownloader(this)).imageDecoder(new ObImageDecoder(this))
                .defaultDisplayImageOptions(options).build());
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        Tracker tracker = mTrackers.get(trackerId);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
            mTrackers.put(trackerId, tracker);
        }
        return tracker;
    }

    public void trackEvent(String category, String action, String label) {
        getTracker(TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).setLabel(label).build());
    }

    public void trackEventWithValue(String category, String action, String label, long value) {
        getTracker(TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).setLabel(label).setValue(value).build());
    }

    public Product createItem(String id, String name, String category, double price, int quantity) {
        return new Product().setId(id).setName(name).setCategory(category).setPrice(price).setQuantity(quantity);
    }

    public ProductAction createProduct(String transactionId, double revenue, String affiliation) {
        return new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(transactionId).setTransactionRevenue(revenue).setTransactionAffiliation(affiliation);
    }

    public void sendTransaction(HitBuilders.ScreenViewBuilder transaction, String screenName) {
        Tracker tracker = getTracker(TrackerName.ECOMMERCE_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(transaction.build());
    }

    public void sendAnalyticsHit(String screenName, HitBuilders.ScreenViewBuilder hit) {
        Tracker tracker = getTracker(TrackerName.APP_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(hit.build());
    }

    public void trackPurchase(String transactionId, String name, String sku, String category, double revenue,
                              double price, int quantity, String affiliation, String currency) {
        HitBuilders.ScreenViewBuilder transaction = new HitBuilders.ScreenViewBuilder()
                .addProduct(createItem(sku, name, category, price, quantity))
                .setProductAction(createProduct(transactionId, revenue, affiliation));
        Tracker tracker = getTracker(TrackerName.ECOMMERCE_TRACKER);
        tracker.set("&cu", currency);
        tracker.setScreenName(category);
        tracker.send(transaction.build());
    }
}
