/*
 * Abstract base for analytics trackers that holds the event names, property keys, time-bucket
 * labels and screen names that implementations send. It also declares the logging and
 * screen-tracking hooks that each concrete tracker must supply. Every track and log method here is
 * abstract, so this class records nothing itself. The page referrer name and title and the label
 * used for empty values are static, so all instances and subclasses share them, and setPageInfo
 * and setEmptyLabel change them for every tracker at once. An instance has an Android Context only
 * when it is built through the public constructor.
 */
package melnevex.lib.analytic;

import android.content.Context;

import java.util.List;

import melnevex.lib.analytic.event.ContentEvent;
import melnevex.lib.analytic.event.EventData;
import melnevex.lib.analytic.event.ScreenViewEvent;
import melnevex.lib.config.Platform;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ui.c.items.IssueItem;

public abstract class BaseAnalyticsTracker {

    //
    // Constants
    //

    public static final String PURCHASE_CLICKED = "Purchase Clicked";
    /**
     * The string value, not the constant name, is the event text, so editing a value changes what
     * any tracker using that constant reports.
     */
    public static final String CATEGORY_LIST_VIEWED = "Category List Viewed";
    public static final String ISSUE_DETAIL_VIEWED = "Issue Detail Viewed";
    public static final String ISSUE_SUBSCRIBED = "Issue Subscribed";
    public static final String ISSUE_PREVIEWED = "Issue Previewed";
    public static final String ISSUE_ADDED = "Issue Added";
    public static final String ISSUE_UNSUBSCRIBED = "Issue Unsubscribed";
    public static final String BOOK_DETAIL_VIEWED = "Book Detail Viewed";
    public static final String AUDIO_DETAIL_VIEWED = "Audio Detail Viewed";
    public static final String BOOK_ADDED = "Book Added";
    public static final String AUDIO_ADDED = "Audio Added";
    public static final String SIGNED_IN = "Signed in";
    public static final String SIGN_IN_SKIPPED = "Sign in Skipped";
    public static final String SIGN_IN_ACCOUNT_SIGN_IN_CLICKED = "Sign In Melnevex - Sign in Clicked";
    public static final String SIGN_IN_ACCOUNT_FORGOT_PASSWORD_CLICKED = "Sign In Melnevex - Forgot Password Clicked";
    public static final String SIGN_IN_ACCOUNT_CANCEL_CLICKED = "Sign In Melnevex - Cancel Clicked";
    public static final String SIGN_IN_FACEBOOK_CLICKED = "Sign In - Sign in with Facebook Clicked";
    public static final String SIGN_IN_HERE_CLICKED = "Sign In - Sign in here Clicked";
    public static final String SIGN_IN_LATER_CLICKED = "Sign In - Later Clicked";
    public static final String CREATE_ACCOUNT_REGISTER_CLICKED = "Create an Account - Register Clicked";
    public static final String CREATE_ACCOUNT_CANCEL_CLICKED = "Create an Account - Cancel Clicked";
    public static final String TERMS_OF_SERVICE_CLICKED = "Terms of Service Clicked";
    public static final String SIGNED_OUT = "Signed out";
    public static final String ACCOUNT_CREATED = "Account Created";
    public static final String MY_DEVICES_VIEWED = "My Devices Viewed";
    public static final String MY_PACKAGES_VIEWED = "My Packages Viewed";
    public static final String MY_SUBSCRIPTION_VIEWED = "My Subscription Viewed";
    public static final String LIBRARY_UPDATED = "Library Updated";
    public static final String NOTIFICATIONS_VIEWED = "Notifications Viewed";
    public static final String ABOUT_VIEWED = "About Viewed";
    public static final String FREE_TRIAL_PHONE_VIEWED = "Free Trial - Phone Viewed";
    public static final String FREE_TRIAL_OTP_VIEWED = "Free Trial - Otp Viewed";
    public static final String FREE_TRIAL_OTP_REDEEMED = "Free Trial - Otp Redeemed";
    public static final String FREE_TRIAL_NOT_SHARE_FACEBOOK = "Free Trial - Not Share Facebook";
    public static final String FREE_TRIAL_FACEBOOK_SHARED = "Free Trial - Facebook Shared";
    public static final String FREE_TRIAL_FACEBOOK_REDEEMED = "Free Trial - Facebook Redeemed";
    public static final String BUFFET_PACKAGE_PURCHASED = "Buffet Package Purchased";
    public static final String PROMOTIONAL_CODE_VIEWED = "Promotional Code Viewed";
    public static final String PROMOTIONAL_CODE_REDEEM = "Promotional Code Redeem";
    public static final String APP_LAUNCH = "App Launch";
    public static final String YES = "Yes";
    public static final String NO = "No";

    /**
     * Property keys, several of which share a value: CODE, CODE_VALUE and CODE_PARAM are all
     * "Code", and NAME, ITEM_NAME and TITLE are all "Name". If two of them are written into one
     * map, only the last write survives.
     */
    protected static final String URI = "URI";
    protected static final String MECHANISM = "Mechanism";
    /**
     * DIRECT and PROTOCOL_HANDLER are public, unlike the protected keys around them, so callers
     * outside this hierarchy and package can pass them as values.
     */
    public static final String DIRECT = "Direct";
    public static final String PROTOCOL_HANDLER = "Protocol Handler";
    protected static final String HEAD_CODE = "HeadCode";
    protected static final String BOOK_CODE = "BookCode";
    protected static final String AUTHOR = "Author";
    protected static final String OVERVIEW = "Overview";
    protected static final String CODE = "Code";
    protected static final String NAME = "Name";

    protected static final String CUSTOMER_ID = "Customer_Id";
    protected static final String ID = "ID";

    protected static final String LINK = "Link";
    protected static final String ORIENTATION = "Orientation";

    protected static final String PAGE_INDEX = "Page Index";

    protected static final String PACKAGE_TYPE = "Package Type";

    protected static final String SUBSCRIPTION = "Subscription";
    protected static final String CODE_VALUE = "Code";
    protected static final String ITEM_NAME = "Name";
    protected static final String ISSUE = "Issue";
    protected static final String PUBLISHER = "Publisher";
    protected static final String TYPE = "Type";
    /**
     * TITLE is "Name" here but "Title" in BaseTracker, so the same constant name gives a different
     * key depending on which class qualifies it.
     */
    protected static final String TITLE = "Name";
    protected static final String LAST_EVENT = "Last event";
    protected static final String MODE = "Mode";
    protected static final String TIME_SPENT = "Time spent";
    protected static final String PAGES_READ = "Number of pages read";
    /**
     * PAGE_INDEX_KEY equals PAGE_INDEX, so either one writes the same key.
     */
    protected static final String PAGE_INDEX_KEY = "Page Index";
    protected static final String TIME_SPENT_SECONDS = "Time spent (s)";
    protected static final String TIME_SPENT_BUCKETED = "Time spent [bucketed]";
    protected static final String CODE_PARAM = "Code";

    protected static final String SUCCEED = "Succeed";
    /**
     * Holds the same text as CUSTOMER_ID.
     */
    protected static final String CUSTOMER_ID_VALUE = "Customer_Id";

    /**
     * These have the same text as the public BaseTracker.PAGE_ENTERED and PAGE_EXIT, so an event
     * named with either pair compares equal in AnalyticsTracker.isPageEvent.
     */
    protected static final String PAGE_ENTERED = "Page Entered";
    protected static final String PAGE_EXIT = "Page Exit";

    protected static final String SUCCESS = "Success";
    protected static final String RECEIVED_DAYS = "Received Days";
    protected static final String PRODUCT = "Product";
    protected static final String REFERRAL = "Referral";

    protected static final String SUCCESS_FLAG = "Success";

    /**
     * FREE, VALUE, BASIC and PREMIUM are title-case labels, unlike the lower-case constants of
     * BaseTracker.UserPlan, so a UserPlan name() never equals any of them.
     */
    public static final String USER_STATUS = "User Status";
    public static final String FREE = "Free";
    public static final String VALUE = "Value";
    public static final String BASIC = "Basic";
    public static final String PREMIUM = "Premium";
    protected static final String REGISTRATION = "Registration";

    /**
     * These key names mirror the flags that logUserStatus takes (paid, paidDisney,
     * activeSubscription, freeTrialRedeem, registration).
     */
    protected static final String PAID = "Paid";
    protected static final String PAID_DISNEY = "Paid Disney";
    protected static final String ACTIVE_SUBSCRIPTION = "Active Subscription";
    protected static final String FREE_TRIAL_REDEEM= "Free Trial Redeem";
    protected static final String HAS_EVER_PAID = "Has Ever Paid";
    protected static final String LAST_PAID = "Last Paid";

    protected static final String MARKET = "Market";

    /**
     * Time-spent range labels; this class never chooses among them from a number, and BaseTracker
     * repeats the same seven strings.
     */
    protected static final String BUCKET_0_1 = "0-1";
    protected static final String BUCKET_2_5 = "2-5";
    protected static final String BUCKET_6_10 = "6-10";
    protected static final String BUCKET_11_15 = "11-15";
    protected static final String BUCKET_16_30 = "16-30";
    protected static final String BUCKET_31_60 = "31-60";
    protected static final String BUCKET_60_PLUS = "60++";
    protected static final String FACEBOOK_FRIEND_USER_ID = "FacebookFriendUserId";


    /**
     * SUCCEED_FLAG and FREE_TRIAL_FACEBOOK_REDEEMED_2 repeat the text of SUCCEED and
     * FREE_TRIAL_FACEBOOK_REDEEMED, so events logged under either constant of a pair cannot be
     * told apart.
     */
    protected static final String SUCCEED_FLAG = "Succeed";
    protected static final String FREE_TRIAL_CONNECT_FACEBOOK_CLICKED = "Free Trial - Connect with Facebook Clicked";
    protected static final String FREE_TRIAL_LATER_CLICKED = "Free Trial - Later Clicked";
    protected static final String FREE_TRIAL_LATER_CONFIRMED = "Free Trial - Later Confirmed";
    protected static final String FREE_TRIAL_LATER_CONFIRM_CLICKED = "Free Trial - Later Confirm Clicked";
    protected static final String FREE_TRIAL_FACEBOOK_REDEEMED_2 = "Free Trial - Facebook Redeemed";

    /**
     * Invite names come in two parallel sets, free trial and ticket, with identical suffixes, so
     * only the prefix separates them.
     */
    protected static final String INVITE_FREE_TRIAL_SCREEN_VIEWED = "Invite Free Trial - Screen Viewed";
    protected static final String INVITE_FREE_TRIAL_CLOSE_CLICKED = "Invite Free Trial - Close Clicked";
    protected static final String INVITE_FREE_TRIAL_INVITE_CLICKED = "Invite Free Trial - Invite Clicked";
    protected static final String INVITE_FREE_TRIAL_REMAINING_ASKING = "Invite Free Trial - Invite Remaining Asking";
    protected static final String INVITE_FREE_TRIAL_REMAINING_REINVITING = "Invite Free Trial - Invite Remaining Re-inviting";
    protected static final String INVITE_FREE_TRIAL_REMAINING_DISCLAIMED = "Invite Free Trial - Invite Remaining Disclaimed";
    protected static final String INVITE_FREE_TRIAL_REDEEMED = "Invite Free Trial - Invite Redeemed";

    protected static final String INVITE_TICKET_SCREEN_VIEWED = "Invite Ticket - Screen Viewed";
    protected static final String INVITE_TICKET_CLOSE_CLICKED = "Invite Ticket - Close Clicked";
    protected static final String INVITE_TICKET_INVITE_CLICKED = "Invite Ticket - Invite Clicked";
    protected static final String INVITE_TICKET_REMAINING_ASKING = "Invite Ticket - Invite Remaining Asking";
    protected static final String INVITE_TICKET_REMAINING_REINVITING = "Invite Ticket - Invite Remaining Re-inviting";
    protected static final String INVITE_TICKET_REMAINING_DISCLAIMED = "Invite Ticket - Invite Remaining Disclaimed";
    protected static final String INVITE_TICKET_REDEEMED = "Invite Ticket - Invite Redeemed";

    /**
     * Static, so all trackers share them: setPageInfo overwrites both, the most recent call from
     * any instance wins, and both start as null.
     */
    protected static String refererName;
    protected static String refererTitle;
    private static final String optionMenuLabel = "Option Menu";
    private static final String categoryMenuLabel = "Category Menu";
    /**
     * Non-final with a default of "Empty"; setEmptyLabel replaces it for every subclass.
     * BaseTracker keeps its own separate copy, which this setter does not change.
     */
    private static String emptyLabel = "Empty";

    /**
     * Screen names, each paired by name with a track hook below, for example HOME_SCREEN with
     * trackHome and BACK_ISSUES_SCREEN with trackBackIssues.
     */
    public static final String HOME_SCREEN = "Home";
    public static final String DISCOVER_SCREEN = "Discover";
    public static final String EXPLORE_SCREEN = "Explore";
    public static final String LIBRARY_SCREEN = "Library";
    public static final String STORE_SCREEN = "Store";

    public static final String DETAIL_SCREEN = "Detail";
    public static final String MAGAZINE_DETAIL_SCREEN = "Magazine Detail";
    public static final String READER_SCREEN = "Reader";
    public static final String CATEGORY_LIST_SCREEN = "Category List";
    public static final String SEARCH_SCREEN = "Search";
    public static final String SUBSCRIPTIONS_SCREEN = "Subscriptions";
    public static final String SETTINGS_SCREEN = "Settings";
    public static final String SIGN_IN_SCREEN = "Sign In";
    public static final String FREE_TRIAL_SCREEN = "Free Trial";
    public static final String HELP_SCREEN = "Help";
    public static final String GUIDE_SCREEN = "Guide";
    public static final String CREATE_ACCOUNT_SCREEN = "Create an Account";
    public static final String BACK_ISSUES_SCREEN = "Back Issues";

    public static final String CATEGORY_MENU_SELECTED = "Category Menu Selected";
    public static final String BANNER_CLICKED = "Banner Clicked";

    /**
     * Discover tab event names; AnalyticsTracker.isPageEvent also counts these as page events.
     */
    public static final String DISCOVER_BOOKS = "Discover:Books";
    public static final String DISCOVER_MAGAZINES =  "Discover:Magazines";
    public static final String DISCOVER_AUDIOS = "Discover:Audios";
    public static final String DISCOVER_DISNEY = "Discover:Disney";



    /**
     * Interactive element kinds, kept in a separate enum from BaseTracker.ButtonType with
     * different spellings (for example SlideShowButton versus SlideshowButton). Converting through
     * name() and valueOf between the two therefore throws IllegalArgumentException for those
     * constants.
     */
    public enum ButtonAction {
        PageLink,
        UrlLink,
        ImageWidget,
        ImageScrollWidget,
        ImageView360,
        AudioPlayer,
        SlideShowButton,
        PopupVideoButton,
        EmbeddedVideo,
        EmallLink
    }

    /**
     * PlanType.Backissue and BackIssuesPlan.Backissues are spelled differently, so mapping one to
     * the other by name fails.
     */
    public enum PlanType {
        Free,
        Basic,
        Premium,
        Backissue
    }

    /**
     * BackIssuesPlan and Period are the two arguments of logPurchaseClicked.
     */
    public enum BackIssuesPlan {
        Basic,
        Backissues
    }

    public enum Period {
        Monthly,
        Yearly
    }

    /**
     * Leaves context null, so getContext returns null for trackers built this way; it is
     * protected, so only subclasses and this package can call it.
     */
    protected BaseAnalyticsTracker(){

    }

    /**
     * Keeps the given Context reference as is for getContext.
     */
    public BaseAnalyticsTracker(Context context) {
        this.context = context;
    }

    /**
     * An instance method that writes static fields, so the new values become visible through every
     * tracker, not only this one.
     */
    protected void setPageInfo(String pageName, String pageTitle) {
        BaseAnalyticsTracker.refererName = pageName;
        BaseAnalyticsTracker.refererTitle = pageTitle;
    }

    /////
    // Abstract Event Track
    /////
    public abstract void trackAudioDetailViewed();

    protected Context getContext() {
        return context;
    }

    /**
     * Declared after its accessor; only the public constructor assigns it.
     */
    private Context context;

    /**
     * A static setter, so it changes the label for every instance of every subclass at once.
     */
    public static void setEmptyLabel(String name) {
        emptyLabel = name;
    }

    public static String getEmptyLabel() {
        return emptyLabel;
    }

    /**
     * Takes the user's status as separate flags plus a product id and a registration string; the
     * matching key constants are listed above.
     */
    public abstract void logUserStatus(String facebookId, String headCode, boolean paid, boolean paidDisney
            , boolean activeSubscription, String productId, boolean freeTrialRedeem, String registration);

    /**
     * Here requestContent is a list of ScreenInfo, whereas BaseTracker.logAppLaunch takes the
     * request content as a String and the screens as a separate list.
     */
    public abstract void logAppLaunch(String deviceId, String appCode, String name,List<ScreenInfo> requestContent, String version);

    /**
     * Three entry points that differ by payload: a name only, a name with a ScreenViewEvent, or a
     * name with EventData.
     */
    public abstract void logEvent(String event);
    public abstract void logEventWithValue(String eventName, ScreenViewEvent event);
    public abstract void logEventWithData(String eventName, EventData data);

    public abstract void trackButton(String title, ContentEvent event);

    public abstract void logFreeTrialFacebookRedeemed(String succeed);

    /**
     * The track and log forms are separate hooks; only the log form receives the plan and the
     * billing period.
     */
    public abstract void trackPurchaseClicked();
    public abstract void logPurchaseClicked(BackIssuesPlan plan, Period period);

    /**
     * These take an EventNameProvider instead of a fixed string, so the caller supplies the name
     * through getEventName.
     */
    public abstract void logCategoryListViewed(EventNameProvider provider);
    public abstract void trackCategoryListViewed(EventNameProvider provider);

    public abstract void logBookDetailViewed(IssueItem itemData);

    /**
     * The audio detail hook takes an extra stage string that the book variant lacks.
     */
    public abstract void logAudioDetailViewed(IssueItem itemData, String stage);


    public abstract void logBookAdded(IssueItem itemData, String subscription,String type);

    public abstract void logAudioAdded(IssueItem itemData, String type);



    public abstract void trackPageWithTitle(String pageName, String pageTitle, String referer);

    public abstract void logSignIn(String method);


    /**
     * trackUser needs only the Platform, while trackUserDetail also needs an AuthToken.
     */
    public abstract void trackUser(Platform platform);

    public abstract void  trackUserDetail(Platform platform, AuthToken authToken);


    public abstract void setScreen(String screen);


    /**
     * One hook per screen constant above, so callers choose a method rather than pass a name;
     * setScreen is the form that takes the name as a string.
     */
    public abstract void trackHome();
    public abstract void trackDiscover();
    public abstract void trackExplore();
    public abstract void trackLibrary();
    public abstract void trackStore();
    public abstract void trackDetail();
    public abstract void trackMagazineDetail();

    public abstract void trackReader();
    public abstract void trackCategoryList();
    public abstract void trackSearch();
    public abstract void trackSubscriptions();
    public abstract void trackSettings();
    public abstract void trackSignIn();
    public abstract void trackFreeTrial();
    public abstract void trackHelp();
    public abstract void trackGuide();
    public abstract void trackCreateAccount();
    public abstract void trackBackIssues();


    public abstract void trackCategoryMenuSelected();

    public abstract void trackBannerClicked();

    public abstract void trackDiscoverBooks();
    public abstract  void trackDiscoverMagazines();
    public abstract void trackDiscoverAudios();
    public abstract  void trackDiscoverDisney();

    /**
     * A separate Facebook redeem hook that takes device and onboarding-user strings, whereas
     * logFreeTrialFacebookRedeemed takes only a succeed string.
     */
    public abstract void logFreeTrialFacebookRedeemedAlt(String device, String userOnBoard);
    public abstract void logFreeTrialOtpRedeemed(String userOnBoard);
    public abstract void logPromoCodeRedeemed(String code,String productType);

    /**
     * The invite free-trial hooks cover redeemed, disclaimed and reinviting; the ticket set below
     * adds screen, close, invite and asking hooks.
     */
    public abstract void logInviteFreeTrialRedeemed(String account, String user);
    public abstract void logInviteFreeTrialDisclaimed();
    public abstract void logInviteFreeTrialReinviting();

    public abstract void logInviteTicketRedeemed(String account, String user);
    public abstract void logInviteTicketScreenViewed();
    public abstract void logInviteTicketCloseClicked();
    public abstract void logInviteTicketInviteClicked();
    public abstract void logInviteTicketAsking();
    public abstract void logInviteTicketReinviting();
}
