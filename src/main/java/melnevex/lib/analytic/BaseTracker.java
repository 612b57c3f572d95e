/*
 * Abstract base for a second family of trackers, with hooks for opening and viewing magazines,
 * books, audio and Disney titles, page zoom, interactive elements, purchases and account actions.
 * It defines event names, property keys and time-bucket labels, plus lifecycle hooks (start, stop,
 * pause, flush, reset, clearSession) that implementations fill in. The current page name and title
 * and the empty-value label are static, so all instances share them. The sole constructor stores a
 * Context, so every subclass must pass one.
 */
package melnevex.lib.analytic;

import android.content.Context;

import java.util.List;

import melnevex.lib.analytic.event.ScreenViewEvent;
import melnevex.lib.ui.c.items.IssueItem;

public abstract class BaseTracker {

	/**
	 * The element kinds passed to logInteractiveClicked; these spellings differ from those of
	 * BaseAnalyticsTracker.ButtonAction.
	 */
	public enum ButtonType {
		SlideshowButton,
		ImageView360,
		PageLink,
		EmbeddedVideo,
		PopupVideoButton,
		ImageWidget,
		UrlLink,
		EmailLink,
		AudioPlayer,
	}

	/**
	 * AnalyticsTracker.isPageEvent matches PAGE_ENTERED, PAGE_EXIT and PAGE_ZOOMED.
	 */
	public static final String PAGE_ENTERED = "Page Entered";
	public static final String PAGE_EXIT = "Page Exit";
	public static final String MAGAZINE_OPENED = "Magazine Opened";
	public static final String PAGE_ZOOMED = "Page Zoomed";
	public static final String BOOK_OPENED = "Book Opened";
	public static final String PAGE_SHARED = "Page Shared";
	public static final String AUDIO_OPENED = "Audio Opened";
	public static final String AUDIO_PLAYED = "Audio Played";
	public static final String ISSUE_DETAIL_VIEWED = "Issue Detail Viewed";
	public static final String DISNEY_OPENED = "Disney Opened";
	public static final String PURCHASED = "Purchased";
	public static final String BOOK_VIEWED = "Book Viewed";
	/**
	 * Differs in case from BaseAnalyticsTracker.APP_LAUNCH ("App Launch"); SIGNED_IN and
	 * SIGN_IN_SKIPPED below also differ from their namesakes there, so the two families report
	 * distinct strings.
	 */
	public static final String APP_LAUNCH = "App launch";
	public static final String MAGAZINE_VIEWED = "Magazine Viewed";
	public static final String DISNEY_VIEWED = "Disney Viewed";
	public static final String YES = "Yes";
	public static final String A_LA_CARTE = "A-La-Carte";

	/**
	 * The zoom state argument of logPageZoomed.
	 */
	public enum ZoomState {
		Panning,
		ZoomedOut,
		ZoomedIn
	}

	public static final String NO = "No";

	protected static final String URI = "URI";
	protected static final String CHAPTER = "Chapter";
	protected static final String ACTION = "Action";

	/**
	 * Lower-case names, so name() never equals the title-case "Free", "Basic", "Premium" or
	 * "Value" strings in BaseAnalyticsTracker.
	 */
	public enum UserPlan {
		free, basic, premium, value
	}

	/**
	 * Starts with a space, so concatenating it after "premium" gives "premium +disney".
	 */
	public static final String DISNEY_SUFFIX = " +disney";


	/**
	 * The same seven range labels as in BaseAnalyticsTracker; neither class chooses one from a
	 * number.
	 */
	protected static final String BUCKET_0_1 = "0-1";
	protected static final String BUCKET_2_5 = "2-5";
	protected static final String BUCKET_6_10 = "6-10";
	protected static final String BUCKET_11_15 = "11-15";
	protected static final String BUCKET_16_30 = "16-30";
	protected static final String BUCKET_31_60 = "31-60";
	protected static final String BUCKET_60_PLUS = "60++";

	public static final String BUFFET = "Buffet";
	public static final String AUDIO_PLAY = "Audio Play";
	public static final String AUDIO_PAUSE = "Audio Pause";

	public static final String HOME = "Home";
	public static final String READER = "Reader";
	public static final String SCREEN_MY_SHELF = "Screen - My Shelf";
	public static final String SCREEN_MY_SHELF_READING = "Screen - My Shelf Reading";
	public static final String SCREEN_BACK_ISSUES = "Screen - Back Issues";
	/**
	 * Uses an en dash where every other SCREEN_ constant uses a hyphen-minus, so a string built
	 * with "-" will not equal it.
	 */
	public static final String SCREEN_HELP = "Screen \u2013 Help";
	public static final String SCREEN_FEATURED_NEWSPAPERS = "Screen - Featured Newspapers";

	public static final String SCREEN_BROWSE = "Screen - Browse";
	public static final String SCREEN_FEATURED_MAGAZINES = "Screen - Featured Magazines";
	public static final String SCREEN_CATEGORIES = "Screen - Categories";
	public static final String SCREEN_SEARCH = "Screen - Search";
	public static final String SCREEN_ISSUE_LIST = "Screen - Issue List";
	public static final String SCREEN_FEATURED_BOOKS = "Screen - Featured Books";
	public static final String SCREEN_TOP_CHARTS = "Screen - Top Charts";
	public static final String SCREEN_ISSUE_DETAIL = "Screen - Issue Detail";

	public static final String BANNER_CLICKED = "Banner Clicked";
	public static final String INTERACTIVE_CLICKED = "Interactive Clicked";
	public static final String BACK_ISSUE_VIEWED = "Back issue Viewed";
	public static final String ISSUE_PREVIEWED = "Issue Previewed";
	public static final String SIGNED_IN = "Signed In";
	public static final String GET_SAMPLE = "Get Sample";
	public static final String SIGNED_OUT = "Signed out";
	public static final String DEVICE_REMOVED = "Device Removed";
	public static final String SIGN_IN_SKIPPED = "Sign-in Skipped";
	public static final String MY_DEVICES_VIEWED = "My Devices Viewed";
	public static final String CREATE_ACCOUNT = "Create an Account";

	public static final String CATEGORY_SELECTED = "Category Selected";
	public static final String ISSUE_SHARED = "Issue Shared";

	public static final String SUBSCRIBER_CODE_REDEEMED = "Subscriber Code Redeemed";
	public static final String SUBSCRIPTION_PURCHASED = "Subscription Purchased";

	public static final String RESTORE_PURCHASE = "Restore purchase";

	/**
	 * CODE and CODE_VALUE are both "Code", and NAME and ITEM_NAME are both "Name", so only one of
	 * each pair survives in a single map.
	 */
	protected static final String HEAD_CODE = "HeadCode";
	protected static final String CODE = "Code";
	protected static final String MOBILE = "Mobile";
	protected static final String CUSTOMER_ID = "Customer_Id";
	protected static final String ID = "ID";
	protected static final String APP_CODE = "AppCode";
	/**
	 * TITLE is "Title" here but "Name" in BaseAnalyticsTracker.
	 */
	protected static final String TITLE = "Title";
	protected static final String ORIENTATION = "Orientation";
	protected static final String PAGE_INDEX = "Page Index";

	protected static final String PAGE_NAME = "Page Name";

	public static final String ISSUE_REMOVED = "Issue Removed";
	public static final String ISSUE_RESTORED = "Issue Restored";

	protected static final String USERNAME = "Username";
	protected static final String SUBSCRIPTION = "Subscription";
	protected static final String CODE_VALUE = "Code";
	protected static final String NAME = "Name";
	protected static final String ISSUE = "Issue";
	protected static final String PUBLISHER = "Publisher";
	protected static final String UUID = "UUID";
	protected static final String PAID = "Paid";
	protected static final String TYPE = "Type";
	protected static final String ITEM_NAME = "Name";
	protected static final String MODE = "Mode";
	protected static final String DEVICE_ID = "Device ID";
	protected static final String LAST_EVENT = "Last event";
	protected static final String TIME_SPENT_SECONDS = "Time spent (s)";
	protected static final String TIME_SPENT = "Time spent";

	protected static final String TIME_SPENT_BUCKETED = "Time spent [bucketed]";

	/**
	 * Separate from BaseAnalyticsTracker's label of the same name; setEmptyLabel here changes only
	 * this copy.
	 */
	private static String emptyLabel = "Empty";

	/**
	 * Static and shared by every instance: setPageInfo overwrites both, the last writer wins, and
	 * both start as null.
	 */
	protected static String pageName, pageTitle;

	private Context context;

	/**
	 * Sole constructor, so every subclass must pass a Context, which is stored as given and
	 * returned by getContext.
	 */
	public BaseTracker(Context context) {
		this.context = context;
	}

	protected void setPageInfo(String pageName, String pageTitle) {
		BaseTracker.pageName = pageName;
		BaseTracker.pageTitle = pageTitle;
	}

	protected Context getContext() {
		return context;
	}

	public abstract void reset();

	public abstract void setScreen(String screen);

	public abstract void logEvent(String event);

	public abstract void logEventWithValue(String eventName, ScreenViewEvent event);

	/**
	 * Takes the item's identity as separate strings rather than an IssueItem, unlike
	 * logIssuePreviewed and logAudioOpened.
	 */
	public abstract void logPageZoomed(ZoomState zoomState, int orientation, String id, String code, String title, String publisher, String type, String mode);

	/**
	 * Log interactive clicked
	 */
	public abstract void logInteractiveClicked(ButtonType buttonType, int orientation, String id, String code, String title, String type, String productName, int timeSpentInSec);

	public abstract void logBannerClicked(String bannerID, String type);

	public abstract void logCategorySelected(String category, String menuType);

	public abstract void logIssueDetailViewed(String headCode, String code);

	public abstract void logIssueRemoved(String headCode, String code, String title, String publisher, String type);

	public abstract void logIssuePreviewed(IssueItem itemData, String publisher);

	public abstract void logGetSample(String headCode, String code, String title, String publisher, String type);

	public abstract void logIssueRestored(String headCode, String code, String title, String publisher, String type);

	public abstract void logSignIn(String method);

	public abstract void logBookOpened(String headCode, String code, String title, String publisher);

	public abstract void logMagazineOpened(String headCode, String code, String title, String publisher, String type);

	public abstract void logDisneyOpened(String headCode, String code, String title, String digitalAuthor);

	public abstract void logAudioOpened(IssueItem itemData, boolean paid);

	/**
	 * The Short variants of the magazine and book hooks drop only customerId and keep the other
	 * arguments in the same order.
	 */
	public abstract void logMagazineViewed(String headCode, String code, String title, String mode, String type, String customerId, int timeSpentSeconds, int assetType);

	public abstract void logMagazineViewedShort(String headCode, String code, String title, String mode, String type, int timeSpentSeconds, int assetType);

	public abstract void logBookViewed(String headCode, String code, String title, String mode, String type, String customerId, int timeSpentSeconds, int assetType);

	public abstract void logBookViewedShort(String headCode, String code, String title, String mode, String type, int timeSpentSeconds, int assetType);

	/**
	 * logAudioPlayedShort drops paid and customerId and moves mode to last place, so arguments
	 * cannot be passed in the long form's order.
	 */
	public abstract void logAudioPlayed(String headCode, String code, String title, boolean paid, String mode, int bucket, int timeSpentSeconds, String customerId);

	public abstract void logAudioPlayedShort(String headCode, String code, String title, int bucket, int timeSpentSeconds, String mode);

	/**
	 * logDisneyViewedShort takes a type string in place of the int bucket instead of just dropping
	 * fields.
	 */
	public abstract void logDisneyViewed(String headCode, String code, String title, String mode, int bucket, int timeSpentSeconds);

	public abstract void logDisneyViewedShort(String headCode, String code, String title, String mode, String type, int timeSpentSeconds);

	public abstract void logPurchased(String headCode, String code, String title, String publisher, String facebookFriendAppScopedUserId);

	public abstract void logSignInSkipped();

	public abstract void logMyDevicesViewed();

	public abstract void logDeviceRemoved(String name);

	public abstract void logSignOut();

	public abstract void logSubscriberCodeRedeemed(String subscriptionCodeValue, String customerId);

	public abstract void logSubscriptionPurchased(String title, String subscriptionCode);

	public abstract void logRestorePurchase();

	public abstract void logAccountCreated(String customerId, String username, String uuid);

	public abstract void logIssueShared(String publisher);

	/**
	 * Here the request content is a String, and the screens come as a separate list.
	 */
	public abstract void logAppLaunch(String AppCode, String Name, String RequestContent, List<ScreenInfo> screens);

	/**
	 * Lifecycle hooks with no behaviour in this class.
	 */
	public abstract void start();

	public abstract void stop();

	public abstract void flush();

	public abstract void pause();

	public abstract void clearSession();

	public abstract void logBackIssueViewed(String id, String code);

	/**
	 * A static setter, so it affects every BaseTracker subclass at once.
	 */
	public static void setEmptyLabel(String name) {
		emptyLabel = name;
	}

	public static String getEmptyLabel() {
		return emptyLabel;
	}


}
