/*
 * Broadcasts screen-tracking and event calls to an array of BaseAnalyticsTracker delegates, so
 * callers use one object. Screen methods such as trackHome or trackExplore only forward. The other
 * event methods forward all arguments unchanged, in array order, then store a fixed or
 * caller-supplied label in lastEvent and pass it to the base class's setEmptyLabel.
 * trackMagazineDetail is the one method that also triggers a second broadcast, trackDiscover.
 * logBookAdded is the only method that changes an argument before forwarding it.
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

/**
 * Extends BaseAnalyticsTracker so the composite can stand in wherever one tracker is expected; no
 * method here changes which delegates it holds.
 */
public class MultiEventTracker extends BaseAnalyticsTracker {

	/**
	 * Label of the latest labelled event. It reads "Empty" until the first such call, and
	 * forward-only methods leave it untouched.
	 */
	private String                      lastEvent = "Empty";
	/**
	 * Receivers of every broadcast. The no-argument constructor keeps this empty array, so an
	 * instance built that way forwards nothing but still updates lastEvent.
	 */
	private BaseAnalyticsTracker[]         trackers  = new BaseAnalyticsTracker[0];
	private static boolean				enabled = false;
	/**
	 * Context kept from the context-taking constructors; it stays null when the no-argument
	 * constructor is used.
	 */
	private Context context3;

	/**
	 * Without an explicit super call, the base class's no-argument constructor runs, and trackers
	 * stays empty.
	 */
	public MultiEventTracker() {
	}

	/**
	 * Default setup: one FlurryEventTracker delegate built from the same context.
	 */
	public MultiEventTracker(Context context) {
		super(context);
		this.context3 = context;
		trackers = new BaseAnalyticsTracker[]{new FlurryEventTracker(context)};
	}

	/**
	 * The varargs array is stored by reference. A caller that keeps and edits it changes who
	 * receives calls, and an explicit null makes every loop throw NullPointerException.
	 */
	public MultiEventTracker(Context context, BaseAnalyticsTracker... watchers) {
		super(context);
		this.context3 = context;
		trackers = watchers;
	}

	/**
	 * Page info stays in the base class; none of the delegates receives it.
	 */
	@Override
	public void setPageInfo(String page, String site) {
		super.setPageInfo(page, site);
	}

	@Override
	public void trackExplore() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackExplore();
		}
	}

	@Override
	public void trackLibrary() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackLibrary();
		}

	}

	@Override
	public void trackStore() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackStore();
		}

	}

	@Override
	public void setScreen(String screenName) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.setScreen(screenName);
		}
	}

	@Override
	public void trackDetail() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackDetail();
		}
	}

	//EVENTS
	@Override
	public void logEvent(String event) {
		// Every delegate gets the raw event string before it becomes lastEvent. So if a delegate
		// throws, the later delegates are skipped and lastEvent keeps its old value.
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logEvent(event);
		}
		setEmptyLabel(event);
		lastEvent = event;
		setEmptyLabel(lastEvent);
	}

	/**
	 * The value string becomes lastEvent; bookInfo is only forwarded.
	 */
	@Override
	public void logEventWithValue(String value, ScreenViewEvent bookInfo) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logEventWithValue(value, bookInfo);
		}
		setEmptyLabel(value);
		lastEvent = value;
		setEmptyLabel(lastEvent);
	}

	@Override
	public void trackUser(Platform platform) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackUser(platform);
		}
		this.lastEvent = "Signed in";
		setEmptyLabel(lastEvent);
	}

	/**
	 * After the delegates are called and the label is set, trackDiscover() broadcasts as well.
	 * Each delegate thus receives trackMagazineDetail followed by trackDiscover. Because
	 * trackDiscover sets no label, lastEvent keeps the value stored here.
	 */
	@Override
	public void trackMagazineDetail() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackMagazineDetail();
		}
		this.lastEvent = "Signed out";
		setEmptyLabel(lastEvent);
		trackDiscover();
	}

	@Override
	public void trackUserDetail(Platform platform, AuthToken token) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackUserDetail(platform, token);
		}
		this.lastEvent = "Account Created";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void trackReader() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackReader();
		}
		this.lastEvent = "My Devices Viewed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void trackCategoryList() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackCategoryList();
		}
		this.lastEvent = "Library Updated";
		setEmptyLabel(lastEvent);
	}

	/**
	 * The issue string, not freqLevel, becomes lastEvent, so the recorded label changes with each
	 * caller's input.
	 */
	@Override
	public void trackButton(String issue, ContentEvent freqLevel ) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackButton(issue, freqLevel );
		}
		setEmptyLabel(issue);
		lastEvent = issue;
		setEmptyLabel(lastEvent);
	}

	@Override
	public void trackSearch() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackSearch();
		}
		this.lastEvent = "Notifications Viewed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void trackSubscriptions() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackSubscriptions();
		}
		this.lastEvent = "About Viewed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logCategoryListViewed(EventNameProvider currentScreen) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logCategoryListViewed(currentScreen);
		}
		this.lastEvent = "Category List Viewed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void trackCategoryListViewed(EventNameProvider currentScreen) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackCategoryListViewed(currentScreen);
		}
		this.lastEvent = "Category Menu Selected";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void trackSettings() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackSettings();
		}
		this.lastEvent = "Banner Clicked";
		setEmptyLabel(lastEvent);
	}
	
	

	/**
	 * Plan and period objects reach the delegates untouched; only the fixed "Purchase Clicked"
	 * text is recorded here.
	 */
	@Override
	public void logPurchaseClicked(BackIssuesPlan word, Period case2) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logPurchaseClicked(word, case2);
		}
		this.lastEvent = "Purchase Clicked";
		setEmptyLabel(lastEvent);
	}

	/**
	 * Forward-only methods like this one leave lastEvent at whatever the previous labelled call
	 * stored.
	 */
	@Override
	public void trackHome() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackHome();
		}
	}

	/**
	 * Also broadcast from trackMagazineDetail, so delegates can receive it without any caller
	 * asking for it directly.
	 */
	@Override
	public void trackDiscover() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackDiscover();
		}
	}

	@Override
	public void trackSignIn() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackSignIn();
		}
		this.lastEvent = "Promotional Code Viewed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logPromoCodeRedeemed(String errorMessage, String result) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logPromoCodeRedeemed(errorMessage, result);
		}
		this.lastEvent = "Promotional Code Redeem";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void trackFreeTrial() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackFreeTrial();
		}
	}

	@Override
	public void trackHelp() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackHelp();
		}
	}

	@Override
	public void logFreeTrialOtpRedeemed(String result) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logFreeTrialOtpRedeemed(result);
		}
		this.lastEvent = "Free Trial - Otp Redeemed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void trackGuide() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackGuide();
		}

	}

	@Override
	public void trackCreateAccount() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackCreateAccount();
		}
	}

	@Override
	public void logFreeTrialFacebookRedeemed(String errorMessage) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logFreeTrialFacebookRedeemed(errorMessage);
		}
		this.lastEvent = "Free Trial - Facebook Redeemed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void trackPageWithTitle(String prevType2, String buttonType2, String total) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackPageWithTitle(prevType2, buttonType2, total);
		}
		this.lastEvent = "Buffet Package Purchased";
		setEmptyLabel(lastEvent);
	}

	/**
	 * All eight status values, booleans included, are forwarded exactly as given. Any conversion
	 * to "Yes"/"No" text, as toYesNo offers, is left to the receivers.
	 */
	@Override
	public void logUserStatus(String freq, String issue, boolean sampleBuyToggle, boolean disBuySample,
			boolean userBuySample, String buyTimeStamp, boolean loginStatus, String loginTimeStatus) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logUserStatus(freq, issue, sampleBuyToggle, disBuySample, userBuySample, buyTimeStamp, loginStatus, loginTimeStatus);
		}
		this.lastEvent = "User Status";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void trackBackIssues() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackBackIssues();
		}
		this.lastEvent = "Free Trial - Connect with Facebook Clicked";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void trackCategoryMenuSelected() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackCategoryMenuSelected();
		}
		this.lastEvent = "Free Trial - Later Clicked";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void trackBannerClicked() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackBannerClicked();
		}
		this.lastEvent = "Free Trial - Later Confirmed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void trackDiscoverBooks() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackDiscoverBooks();
		}
		this.lastEvent = "Free Trial - Later Confirm Clicked";
		setEmptyLabel(lastEvent);
	}

	/**
	 * Stores the same label as the one-argument redeemed variant above, so lastEvent cannot tell
	 * the two apart; error and result go only to the delegates.
	 */
	@Override
	public void logFreeTrialFacebookRedeemedAlt(String error, String result) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logFreeTrialFacebookRedeemedAlt(error, result);
		}
		this.lastEvent = "Free Trial - Facebook Redeemed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void trackDiscoverMagazines() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackDiscoverMagazines();
		}
		this.lastEvent = "Invite Free Trial - Screen Viewed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void trackDiscoverAudios() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackDiscoverAudios();
		}
		this.lastEvent = "Invite Free Trial - Close Clicked";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void trackDiscoverDisney() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackDiscoverDisney();
		}
		this.lastEvent = "Invite Free Trial - Invite Clicked";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void trackPurchaseClicked() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackPurchaseClicked();
		}
		this.lastEvent = "Invite Free Trial - Invite Remaining Asking";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logInviteFreeTrialReinviting() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logInviteFreeTrialReinviting();
		}
		this.lastEvent = "Invite Free Trial - Invite Remaining Re-inviting";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logInviteFreeTrialDisclaimed() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logInviteFreeTrialDisclaimed();
		}
		this.lastEvent = "Invite Free Trial - Invite Remaining Disclaimed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logInviteFreeTrialRedeemed(String firstIssueItem,String errorMessage ) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logInviteFreeTrialRedeemed(firstIssueItem, errorMessage);
		}
		this.lastEvent = "Invite Free Trial - Invite Redeemed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logInviteTicketScreenViewed() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logInviteTicketScreenViewed();
		}
		this.lastEvent = "Invite Ticket - Screen Viewed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logInviteTicketCloseClicked() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logInviteTicketCloseClicked();
		}
		this.lastEvent = "Invite Ticket - Close Clicked";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logInviteTicketInviteClicked() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logInviteTicketInviteClicked();
		}
		this.lastEvent = "Invite Ticket - Invite Clicked";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logInviteTicketAsking() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logInviteTicketAsking();
		}
		this.lastEvent = "Invite Ticket - Invite Remaining Asking";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logInviteTicketReinviting() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logInviteTicketReinviting();
		}
		this.lastEvent = "Invite Ticket - Invite Remaining Re-inviting";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void trackAudioDetailViewed() {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.trackAudioDetailViewed();
		}
		this.lastEvent = "Invite Ticket - Invite Remaining Disclaimed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logInviteTicketRedeemed(String firstIssueItem, String errorMessage) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logInviteTicketRedeemed(firstIssueItem, errorMessage);
		}
		this.lastEvent = "Invite Ticket - Invite Redeemed";
		setEmptyLabel(lastEvent);
	}

	/**
	 * Five-argument form of the launch event; the list goes to the delegates unread.
	 */
	@Override
	public void logAppLaunch(String userType, String isLogin, String category, List<ScreenInfo> dataList, String isFreeTrial) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logAppLaunch(userType, isLogin, category, dataList, isFreeTrial);
		}
		this.lastEvent = "App Launch";
		setEmptyLabel(lastEvent);
	}

	/**
	 * A null version becomes an empty string before any delegate sees it, so delegates receive
	 * either the caller's text or "". Content and platform are forwarded as given, null included.
	 */
	@Override
	public void logBookAdded(IssueItem content, String version, String platform) {
		if (version == null) version = "";
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logBookAdded(content, version, platform);
		}
		this.lastEvent = "Book Added";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logBookDetailViewed(IssueItem content) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logBookDetailViewed(content);
		}
		this.lastEvent = "Book Detail Viewed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logAudioAdded(IssueItem content, String platform) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logAudioAdded(content, platform);
		}
		this.lastEvent = "Audio Added";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logAudioDetailViewed(IssueItem content, String platform) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logAudioDetailViewed(content, platform);
		}
		this.lastEvent = "Audio Detail Viewed";
		setEmptyLabel(lastEvent);
	}

	/**
	 * Plain boolean-to-text helper: true gives "Yes" and false gives "No".
	 */
	public String toYesNo( boolean b ) {
		return (b) ? "Yes" : "No";
	}


	/**
	 * The caller's eventName is stored as lastEvent even when it is null. The data object is only
	 * forwarded.
	 */
	@Override
	public void logEventWithData(String eventName, EventData data) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logEventWithData(eventName, data);
		}
		this.lastEvent = eventName;
		setEmptyLabel(lastEvent);
	}

	/**
	 * The "Signed In" label here differs in case from the "Signed in" that trackUser stores, so
	 * the two sources stay distinguishable in lastEvent.
	 */
	@Override
	public void logSignIn(String method) {
		for (BaseAnalyticsTracker tracker : trackers) {
			tracker.logSignIn(method);
		}
		this.lastEvent = "Signed In";
		setEmptyLabel(lastEvent);
	}
}
