package com.appconfig;

import android.content.Context;

import com.octo.android.robospice.persistence.DurationInMillis;

import java.io.File;
import java.util.Comparator;

import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;

/**
 * The store app's build and screen settings, the links of the audio widget package (filled when
 * the package is loaded) and flags that screens set for each other (a purchase completed, a code
 * redeemed, ...). The layout flags keep the phone layout; the screen sizes come from the checker
 * screen's config file.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /** The app code whose builds offer the cross-sale and free-access lookups. */
    public static final String APP_CODE = "ME_102";
    /** The date format of the catalog's sale dates. */
    public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    /** Audio widget paths of the audio catalog. */
    public static final String WIDGET_PACKAGE_PATH = "widget/package";
    public static final String AUTHOR_WIDGET_PATH = "widget/author";
    public static final String NARRATOR_WIDGET_PATH = "widget/narrator";
    public static final String PUBLISHER_WIDGET_PATH = "widget/publisher";

    /** Names of the widgets of the audio widget package, matched against each widget's name. */
    public static final String featureBookType = "feature";
    public static final String categoryType = "category";
    public static final String brandAppType = "brand";
    public static final String newArrivalType = "newarrival";
    public static final String topChartType = "topchart";
    public static final String newReleaseType = "newrelease";

    /** Links of the widgets of the audio widget package, in the order of the names above. */
    public static String sessionKeyA;
    public static String sessionKeyB;
    public static String sessionKeyC;
    public static String sessionKeyD;
    public static String sessionKeyE;
    public static String sessionKeyF;
    /** The audio widget that the audio shop opens with; empty for its default. */
    public static String audioWidgetKey = "";

    public static String appName = StorageManager.appName;

    /** Screen and layout settings. */
    public static final boolean IS_TABLET = false;
    public static boolean isTablet = false;
    public static boolean tabletLayout = false;
    public static boolean largeScreen = false;
    public static boolean isLargeScreen = false;
    public static boolean alternateLayout = false;
    public static boolean centerLayouts = false;
    public static boolean isDialogMode = false;
    public static boolean disableFullscreenDialog = false;
    public static boolean keepDefaultDialogSize = false;
    public static boolean useFixedDialogSize = false;
    public static boolean useFragmentTheme = false;
    public static boolean useFeatureView = false;
    public static boolean useGridColumnsResource = false;
    public static boolean useResourceColumns = false;
    public static boolean useListStyles = false;
    public static boolean useMultiColumnList = false;
    public static boolean useNewStyle = true;
    public static boolean useChatBubbleMargin = false;
    public static boolean useShopTabsForBrowse = false;
    public static boolean groupStyleEnabled = false;
    public static boolean rotationEnabled = false;
    public static boolean showSubtitleIcon = false;
    public static final boolean REVIEW_ITEM_INSET = false;
    public static int verticalScreenWidth;
    public static int verticalScreenHeight;
    public static int horizontalScreenWidth;
    public static int horizontalScreenHeight;

    /** Feature flags. */
    public static boolean featureFlagA = false;
    public static boolean featureFlagC = false;
    public static boolean flagEnabled = false;
    public static boolean trackingEnabled = false;
    public static boolean loginRequired = false;

    /** Set by one screen for the others. */
    public static boolean purchaseCompleted;
    public static boolean purchasesRestored;
    public static boolean redeemCompleted;
    public static boolean codeRedeemed;

    /** @return the separator put between a price and its saving. */
    public static String getSpaceSeparator() {
        return " ";
    }

    public static boolean isNetworkAvailable(Context context) {
        return StorageManager.isNetworkAvailable(context, false);
    }

    /** @return the app's primary storage folder. */
    public static File getPrimaryDir() {
        return StorageManager.getPrimaryDir();
    }

    /** How long request results stay in the RoboSpice cache. */
    public static final class Timeouts {
        public static final long TIMEOUT_FIVE_MINUTES_MS = 5 * DurationInMillis.ONE_MINUTE;
        public static final long CACHE_DURATION = TIMEOUT_FIVE_MINUTES_MS;
        public static final long CACHE_DURATION_MS = TIMEOUT_FIVE_MINUTES_MS;
        public static final long CACHE_EXPIRY = TIMEOUT_FIVE_MINUTES_MS;
        public static final long DEFAULT_CACHE_DURATION = TIMEOUT_FIVE_MINUTES_MS;
        public static final long DEFAULT_DURATION_MS = TIMEOUT_FIVE_MINUTES_MS;
        public static final long SAMPLE_CACHE_EXPIRY = TIMEOUT_FIVE_MINUTES_MS;

        private Timeouts() {
        }
    }

    /** The default cache duration of detail requests. */
    public static final class CacheDuration {
        public static final long DEFAULT = Timeouts.TIMEOUT_FIVE_MINUTES_MS;

        private CacheDuration() {
        }
    }

    /** The cache duration of audio samples. */
    public static final class AudioTimeouts {
        public static final long SAMPLE_CACHE_EXPIRY = Timeouts.SAMPLE_CACHE_EXPIRY;

        private AudioTimeouts() {
        }
    }

    public static final class TitleComparators {
        /** Orders audiobooks by title, ignoring case; books without a title come first. */
        public static final Comparator<AudioBookInfo> BOOK_TITLE_COMPARATOR = new Comparator<AudioBookInfo>() {
            @Override
            public int compare(AudioBookInfo a, AudioBookInfo b) {
                String x = a.getTitle() == null ? "" : a.getTitle();
                String y = b.getTitle() == null ? "" : b.getTitle();
                return x.compareToIgnoreCase(y);
            }
        };

        private TitleComparators() {
        }
    }
}
