/*
 * Fans every tracking call out to an array of BaseTracker delegates, so callers talk to one object
 * while several trackers receive each call. Each forwarding method loops over the delegates in
 * array order. Event methods then record a fixed or caller-given name in lastEvent and hand it to
 * the base class's setEmptyLabel. Lifecycle calls such as stop, flush, pause, reset and
 * clearSession only forward, except that start also bumps a session counter and logSignOut
 * finishes by calling clearSession. Separately, getPlanName maps the current account's permission
 * level to a plan name.
 */
package melnevex.lib.analytic;

import android.content.Context;

import java.util.List;

import melnevex.lib.analytic.event.ScreenViewEvent;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ui.c.items.IssueItem;

/**
 * Extends BaseTracker so a composite can be passed wherever a single tracker is expected; the
 * delegate set is chosen by the constructor and no method here replaces it.
 */
public class MultiAnalyticsTracker extends BaseTracker {

	/**
	 * Counts calls to start(). Nothing here resets it, so it keeps growing across stop/start
	 * cycles for the life of this object.
	 */
	private int sessionCount;

	private static boolean        enabled;
	/**
	 * Name of the most recent event logged through this object. It reads "Empty" until the first
	 * event method runs, and each later event overwrites it rather than adding to it.
	 */
	private String                lastEvent = "Empty";
	/**
	 * Delegates that receive every forwarded call, in array order. Both constructors replace this
	 * empty default. With zero delegates the loops do nothing, but the lastEvent bookkeeping still
	 * runs.
	 */
	private BaseTracker[]         trackers  = new BaseTracker[0];
	private Context context;
	/**
	 * Default setup: a single AnalyticsLogger delegate built from the same context.
	 */
	public MultiAnalyticsTracker(Context context) {
		super(context);
		this.context = context;
		trackers = new BaseTracker[]{new AnalyticsLogger(context)};
	}

	/**
	 * Uses the given delegates as they are. A varargs call with no arguments gives an empty array.
	 * A caller-built array is stored by reference, so later changes to it change who receives
	 * calls. An explicit null array makes every forwarding loop throw NullPointerException.
	 */
	public MultiAnalyticsTracker(Context context, BaseTracker...watchers) {
		super(context);
		this.context = context;
		trackers = watchers;
	}

	/**
	 * Page info goes only to the base class; the delegates in trackers are not told about it.
	 */
	@Override
	public void setPageInfo(String page, String site) {
		super.setPageInfo(page, site);
	}

	/**
	 * The counter is bumped before forwarding. So it still rises if a delegate's start() throws,
	 * and the delegates after that one are then skipped.
	 */
	@Override
	public void start() {
		sessionCount++;
		for (BaseTracker tracker : trackers) {
			tracker.start();
		}
	}

	/** How many sessions this tracker has started. */
	public int getSessionCount() {
		return sessionCount;
	}

	/**
	 * Forwarding only; unlike start(), this leaves sessionCount unchanged.
	 */
	@Override
	public void stop() {
		for (BaseTracker tracker : trackers) {
			tracker.stop();
		}
	}

	@Override
	public void flush() {
		for (BaseTracker tracker : trackers) {
			tracker.flush();
		}
	}

	@Override
	public void setScreen(String screenName) {
		for (BaseTracker tracker : trackers) {
			tracker.setScreen(screenName);
		}
	}

	@Override
	public void pause() {
		for (BaseTracker tracker : trackers) {
			tracker.pause();
		}
	}

	//EVENTS
	@Override
	public void logEvent(String event) {
		// The raw event name reaches each delegate first. Only after all of them return does it
		// become lastEvent and go to setEmptyLabel, so an exception from a delegate leaves
		// lastEvent at its previous value.
		for (BaseTracker tracker : trackers) {
			tracker.logEvent(event);
		}
		setEmptyLabel(event);
		lastEvent = event;
		setEmptyLabel(lastEvent);
	}

	/**
	 * Only the value string becomes lastEvent; bookInfo is passed on to the delegates and not kept
	 * here.
	 */
	@Override
	public void logEventWithValue(String value, ScreenViewEvent bookInfo) {
		for (BaseTracker tracker : trackers) {
			tracker.logEventWithValue(value, bookInfo);
		}
		setEmptyLabel(value);
		lastEvent = value;
		setEmptyLabel(lastEvent);
	}

	/**
	 * The event methods from here on share one pattern. They forward all arguments unchanged, then
	 * store a fixed string literal in lastEvent and pass it to setEmptyLabel. The stored label
	 * therefore never reflects the arguments: two different previewed issues both leave "Issue
	 * Previewed".
	 */
	@Override
	public void logIssuePreviewed(IssueItem issue, String category) {
		for (BaseTracker tracker : trackers) {
			tracker.logIssuePreviewed(issue, category);
		}
		this.lastEvent = "Issue Previewed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logIssueDetailViewed(String category, String issue) {
		for (BaseTracker tracker : trackers) {
			tracker.logIssueDetailViewed(category, issue);
		}
		this.lastEvent = "Issue Detail Viewed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logSignIn(String provider) {
		for (BaseTracker tracker : trackers) {
			tracker.logSignIn(provider);
		}
		this.lastEvent = "Signed In";
		setEmptyLabel(lastEvent);
	}

	/**
	 * After the sign-out is forwarded and labelled, clearSession() runs. Each delegate therefore
	 * sees logSignOut and then clearSession, in that order, and lastEvent keeps "Signed out".
	 */
	@Override
	public void logSignOut() {
		for (BaseTracker tracker : trackers) {
			tracker.logSignOut();
		}
		this.lastEvent = "Signed out";
		setEmptyLabel(lastEvent);
		clearSession();
	}

	@Override
	public void logMyDevicesViewed() {
		for (BaseTracker tracker : trackers) {
			tracker.logMyDevicesViewed();
		}
		this.lastEvent = "My Devices Viewed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logBannerClicked(String name, String campaignId) {
		for (BaseTracker tracker : trackers) {
			tracker.logBannerClicked(name, campaignId);
		}
		this.lastEvent = "Banner Clicked";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logMagazineOpened(String subject, String writer, String bookFreq, String postCode, String background) {
		for (BaseTracker tracker : trackers) {
			tracker.logMagazineOpened(subject, writer, bookFreq, postCode, background);
		}
		this.lastEvent = "Magazine Opened";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logMagazineViewed(String subject, String writer, String bookFreq, String postCode, String background,
	                              String assignmentName, int size, int totalPages) {
		for (BaseTracker tracker : trackers) {
			tracker.logMagazineViewed(subject, writer, bookFreq, postCode, background, assignmentName, size, totalPages);
		}
		this.lastEvent = "Magazine Viewed";
		setEmptyLabel(lastEvent);
	}

	/**
	 * The short and full magazine variants store the same "Magazine Viewed" label, so lastEvent
	 * does not show which one ran. The book and audio short/full pairs below work the same way.
	 */
	@Override
	public void logMagazineViewedShort(String subject, String writer, String bookFreq, String postCode,
	                                   String background, int size, int totalPages) {
		for (BaseTracker tracker : trackers) {
			tracker.logMagazineViewedShort(subject, writer, bookFreq, postCode, background, size, totalPages);
		}
		this.lastEvent = "Magazine Viewed";
		setEmptyLabel(lastEvent);
	}

	/**
	 * Forwarding only; lastEvent and sessionCount keep their values.
	 */
	@Override
	public void reset() {
		for (BaseTracker tracker : trackers) {
			tracker.reset();
		}
	}

	/**
	 * Also reached through logSignOut. Neither path clears lastEvent or sessionCount here.
	 */
	@Override
	public void clearSession() {
		for (BaseTracker tracker : trackers) {
			tracker.clearSession();
		}
	}

	@Override
	public void logBookOpened(String subject, String writer, String bookFreq, String postCode) {
		for (BaseTracker tracker : trackers) {
			tracker.logBookOpened(subject, writer, bookFreq, postCode);
		}
		this.lastEvent = "Book Opened";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logBookViewed(String subject, String writer, String bookFreq, String postCode, String background,
	                          String assignmentName, int size, int totalPages) {
		for (BaseTracker tracker : trackers) {
			tracker.logBookViewed(subject, writer, bookFreq, postCode, background, assignmentName, size, totalPages);
		}
		this.lastEvent = "Book Viewed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logBookViewedShort(String subject, String writer, String bookFreq, String postCode, String background,
	                               int size, int totalPages) {
		for (BaseTracker tracker : trackers) {
			tracker.logBookViewedShort(subject, writer, bookFreq, postCode, background, size, totalPages);
		}
		this.lastEvent = "Book Viewed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logInteractiveClicked(ButtonType buttonType, int buttonIndex, String subject, String writer,
	                                  String bookFreq, String postCode, String background, int totalPages) {
		for (BaseTracker tracker : trackers) {
			tracker.logInteractiveClicked(buttonType, buttonIndex, subject, writer, bookFreq, postCode, background, totalPages);
		}
		this.lastEvent = "Interactive Clicked";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logAudioOpened(IssueItem content, boolean interactive) {
		for (BaseTracker tracker : trackers) {
			tracker.logAudioOpened(content, interactive);
		}
		this.lastEvent = "Audio Opened";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logAudioPlayed(String subject, String writer, String bookFreq, boolean autoplay, String postCode,
	                           int size, int totalPages, String player) {
		for (BaseTracker tracker : trackers) {
			tracker.logAudioPlayed(subject, writer, bookFreq, autoplay, postCode, size, totalPages, player);
		}
		this.lastEvent = "Audio Played";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logAudioPlayedShort(String subject, String writer, String bookFreq, int size, int totalPages, String player) {
		for (BaseTracker tracker : trackers) {
			tracker.logAudioPlayedShort(subject, writer, bookFreq, size, totalPages, player);
		}
		this.lastEvent = "Audio Played";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logDisneyOpened(String subject, String writer, String bookFreq, String postCode) {
		for (BaseTracker tracker : trackers) {
			tracker.logDisneyOpened(subject, writer, bookFreq, postCode);
		}
		this.lastEvent = "Disney Opened";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logDisneyViewedShort(String subject, String writer, String bookFreq, String postCode, String assignmentName,
	                            int totalPages) {
		for (BaseTracker tracker : trackers) {
			tracker.logDisneyViewedShort(subject, writer, bookFreq, postCode, assignmentName, totalPages);
		}
		this.lastEvent = "Disney Viewed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logDisneyViewed(String subject, String writer, String bookFreq, String postCode, int size,
	                                 int totalPages) {
		for (BaseTracker tracker : trackers) {
			tracker.logDisneyViewed(subject, writer, bookFreq, postCode, size, totalPages);
		}
		this.lastEvent = "Disney Viewed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logAccountCreated(String subject, String writer, String postCode) {
		for (BaseTracker tracker : trackers) {
			tracker.logAccountCreated(subject, writer, postCode);
		}
		this.lastEvent = "Create an Account";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logCategorySelected(String subject, String writer) {
		for (BaseTracker tracker : trackers) {
			tracker.logCategorySelected(subject, writer);
		}
		this.lastEvent = "Category Selected";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logIssueRemoved(String subject, String writer, String bookFreq, String postCode, String background) {
		for (BaseTracker tracker : trackers) {
			tracker.logIssueRemoved(subject, writer, bookFreq, postCode, background);
		}
		this.lastEvent = "Issue Removed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logSubscriberCodeRedeemed(String name, String content) {
		for (BaseTracker tracker : trackers) {
			tracker.logSubscriberCodeRedeemed(name, content);
		}
		this.lastEvent = "Subscriber Code Redeemed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logPurchased(String subject, String writer, String bookFreq, String postCode, String background) {
		for (BaseTracker tracker : trackers) {
			tracker.logPurchased(subject, writer, bookFreq, postCode, background);
		}
		this.lastEvent = "Purchased";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logGetSample(String subject, String writer, String bookFreq, String postCode, String background) {
		for (BaseTracker tracker : trackers) {
			tracker.logGetSample(subject, writer, bookFreq, postCode, background);
		}
		this.lastEvent = "Get Sample";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logSignInSkipped() {
		for (BaseTracker tracker : trackers) {
			tracker.logSignInSkipped();
		}
		this.lastEvent = "Sign-in Skipped";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logPageZoomed(ZoomState state, int page, String subject, String writer, String bookFreq,
	                          String postCode, String background, String assignmentName) {
		for (BaseTracker tracker : trackers) {
			tracker.logPageZoomed(state, page, subject, writer, bookFreq, postCode, background, assignmentName);
		}
		this.lastEvent = "Page Zoomed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logIssueRestored(String subject, String writer, String bookFreq, String postCode, String background) {
		for (BaseTracker tracker : trackers) {
			tracker.logIssueRestored(subject, writer, bookFreq, postCode, background);
		}
		this.lastEvent = "Issue Restored";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logSubscriptionPurchased(String plan, String period) {
		for (BaseTracker tracker : trackers) {
			tracker.logSubscriptionPurchased(plan, period);
		}
		this.lastEvent = "Subscription Purchased";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logBackIssueViewed(String asset_id, String dateOfPurchase) {
		for (BaseTracker tracker : trackers) {
			tracker.logBackIssueViewed(asset_id, dateOfPurchase);
		}
		this.lastEvent = "Back issue Viewed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logIssueShared(String id) {
		for (BaseTracker tracker : trackers) {
			tracker.logIssueShared(id);
		}
		this.lastEvent = "Issue Shared";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logDeviceRemoved(String deviceId) {
		for (BaseTracker tracker : trackers) {
			tracker.logDeviceRemoved(deviceId);
		}
		this.lastEvent = "Device Removed";
		setEmptyLabel(lastEvent);
	}

	@Override
	public void logRestorePurchase() {
		for (BaseTracker tracker : trackers) {
			tracker.logRestorePurchase();
		}
		this.lastEvent = "Restore purchase";
		setEmptyLabel(lastEvent);
	}

	/**
	 * The list argument is handed to each delegate unchanged; this class never reads it.
	 */
	@Override
	public void logAppLaunch(String subject, String writer, String bookFreq, List<ScreenInfo> postCode) {
		for (BaseTracker tracker : trackers) {
			tracker.logAppLaunch(subject, writer, bookFreq, postCode);
		}
		this.lastEvent = "App launch";
		setEmptyLabel(lastEvent);
	}

	/**
	 * Reads the permission level through the UserManager singleton's session, account and
	 * permission chain; a null at any link throws NullPointerException. Levels 3, 2, 1 and 0 map
	 * to the UserPlan constant names premium, basic, value and free. Any other level yields a
	 * message that embeds the number. A space is always appended, so level 2 gives "basic " and
	 * level 7 gives a message ending in "(7) ".
	 */
	public String getPlanName() {
		final String planName;
		final int permission = UserManager.getInstance().getSession().getAccount().getPermission().getPermissionLevel();
		if (permission == 3) {
			planName = UserPlan.premium.name();
		} else if (permission == 2) {
			planName = UserPlan.basic.name();
		} else if (permission == 1) {
			planName = UserPlan.value.name();
		} else if (permission == 0) {
			planName = UserPlan.free.name();
		} else {
			planName = "permission not macth from server (" + permission + ")";
		}
		return planName + " ";
	}

}
