package melnevex.libv3.ui.base;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import com.facebook.CallbackManager;
import java.util.ArrayList;
import java.util.Observer;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.ookbeeme.services.message.ListNotificationInfo;
import melnevex.libv3.CallReceiver;
import melnevex.libv3.HeadSetReceiver;
import melnevex.libv3.ui.base.dialog.PromotionShareDialog;
import melnevex.libv3.ui.base.dialog.SignInDialog;

/**
 * Activity that also registers as a java.util.Observer. Most of its state is held in static
 * fields, so a value set here outlives the instance and is seen by every later instance in the
 * same process.
 */
public class FragmentTabs extends ObAppCompatActivity implements Observer {

    public static final String viewRestartKey = "viewRestart";
    public static final String registrationIdKey = "registration_id";
    private static final int DEFAULT_TAB = 0;

    /**
     * Tab indexes are zero-based and run 0 to 2; DEFAULT_TAB has the same value as TAB_FIRST.
     */
    public static final int TAB_FIRST = 0;
    public static final int TAB_SECOND = 1;
    public static final int TAB_THIRD = 2;

    /**
     * Any caller that checks an activity result against this value must use the same number, 1122.
     */
    public static final int REQUEST_CODE = 1122;

    private static final String autoDisplayKey = "Autodisplay";
    private static final String appVersionKey = "appVersion";
    private static final int playServicesRequestCode = 9000;
    private static final String gcmSenderId = "YOUR_GCM_SENDER_ID";

    private static final String gcmTag = "AppGCM";
    /**
     * Static view references outlive the activity that inflated them; a recreated instance must
     * assign them again before use.
     */
    private static ImageView headerImageView, backButtonView, avatarImage;
    private static TextView titleText;
    private static TextView subtitleText;
    /**
     * Static, so it keeps pointing at whichever FragmentActivity assigned it last until something
     * replaces it.
     */
    public static FragmentActivity activity;
    public static boolean featureFlagCapA;
    public static boolean featureFlagCapB;
    public static boolean featureFlagCapC;
    public static boolean featureFlagCapD;
    public static String launchUrl;
    public static boolean editMode;
    public static boolean featureFlagCapF;
    public static boolean featureFlagCapG;
    public static boolean featureFlagCapH;
    public static boolean featureFlagCapI;
    public static boolean featureFlagCapJ;
    public static boolean featureFlagCapK;
    public static boolean featureFlagCapL;
    public static boolean featureFlagCapM;

    public static boolean featureFlagG;
    public static boolean featureFlagH;
    public static boolean featureFlagI;
    public static boolean featureFlagJ;
    public static boolean featureFlagK;
    public static boolean featureFlagL;
    public static boolean featureFlagM;
    public static boolean featureFlagN;
    public static boolean featureFlagO;
    public static boolean featureFlagP;
    public static boolean featureFlagQ;
    public static boolean featureFlagR;
    public static boolean featureFlagS;
    public static boolean featureFlagT;
    public static boolean featureFlagU;
    public static boolean featureFlagV;

    public static boolean autoLoginFlag;
    public static boolean autoSyncFlag;
    public static boolean featureFlagY;
    public static boolean featureFlagZ;
    private static String currentTitle = "";
    /**
     * Shared by all instances and starts empty; entries stay until removed.
     */
    private static ArrayList<String> pendingTabNames = new ArrayList<>();
    private static boolean analyticsTracking = false;
    public static String pendingRegistrationValue;
    public static boolean autoDownloadEnabled = false;
    private DrawerLayout drawerLayout;
    private ListView listView;
    private boolean backPressedOnce = false;
    // 15 minutes
    private long refreshIntervalMillis = 900000L;
    private ProgressDialog loadingDialog;
    private SharedPreferences preferences;
    private GcmRegistrar gcmRegistrar;
    private Handler handler = new Handler();
    private Runnable pendingDeepLinkRunnable;
    private HeadSetReceiver headSetReceiver;
    private CallReceiver callReceiver;
    private LinearLayout contentLayout;
    /**
     * Order gives each entry its index, so "Buffet" is 0 and "A-La-Carte" is 1.
     */
    String menuItems[] = {"Buffet", "A-La-Carte"};
    private boolean isFlagAH;
    private boolean isFlagAK = true;
    /**
     * Starts as "n" with pendingId "0", meaning nothing is pending until both are set.
     */
    private String pendingTypeKey = "n";
    private String pendingId = "0";
    private boolean appMessagePending = false;
    private boolean isFlagAO = false;
    /**
     * Starts at 0 together with appMessagePending false.
     */
    private int appMessageCount = 0;
    private RelativeLayout badgeLayout;
    private TextView badgeText;
    /**
     * Starts equal to TAB_FIRST.
     */
    private int previousTab = 0;
    private ListNotificationInfo notificationInfo;
    private ViewGroup contentContainer;
    private ImageButton imageButtonA, imageButtonB;
    /**
     * Type named as it stands.
     */
    private androidx.legacy.a.a_2 legacyFragmentHelper;
    // Facebook callback manager
    private CallbackManager callbackManager;

    private DrawerMenu analyticsTracker;
    private SignInDialog signInDialog;

    public TabNavigator tabNavigator;

    private PromotionShareDialog promotionShareDialog;

}
