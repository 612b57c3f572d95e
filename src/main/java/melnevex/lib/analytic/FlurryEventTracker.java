/*
 * Turns each analytics hook into a fixed event name and sends it to three sinks in turn:
 * FlurryAgent, FacebookEventLogger and AnalyticsTracker. Most hooks without parameters go through
 * trackEvent, while hooks that build a String map go through sendEvent, which passes the same name
 * and map to all three. Customer ids are read from UserManager at each call rather than cached.
 * The session hooks trackHome, trackDiscover, trackExplore and trackLibrary instead end or start
 * Flurry sessions and set the user id reported to Flurry and Crashlytics.
 */
package melnevex.lib.analytic;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.AppUtils;
import melnevex.lib.analytic.event.ContentEvent;
import melnevex.lib.analytic.event.EventData;
import melnevex.lib.analytic.event.ScreenViewEvent;
import melnevex.lib.config.Platform;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ui.c.items.IssueItem;

public class FlurryEventTracker extends BaseAnalyticsTracker {

    /**
     * Set only by the Context constructor and handed to every FacebookEventLogger call; it stays
     * null when the no-argument constructor is used.
     */
    private Context context2;

    public FlurryEventTracker() {
    }

    public FlurryEventTracker(Context context) {
        super(context);
        this.context2 = context;
    }

    @Override
    public void trackHome() {
        // The current Flurry session is ended before the user id changes and a new one is then
        // started, so later events are reported under the path from AppUtils.getMePath();
        // Crashlytics gets the same identifier.
        Context context = getContext();
        FlurryAgent.onEndSession(getContext());
        FlurryAgent.setUserId(AppUtils.getMePath());
        FlurryAgent.onStartSession(context);
        Crashlytics.setUserIdentifier(AppUtils.getMePath());
    }

    @Override
    public void trackDiscover() {
        // Same session restart as trackHome, but under AppUtils.getDevaPath().
        Context context = getContext();
        FlurryAgent.onEndSession(getContext());
        FlurryAgent.setUserId(AppUtils.getDevaPath());
        FlurryAgent.onStartSession(context);
        Crashlytics.setUserIdentifier(AppUtils.getDevaPath());
    }

    @Override
    public void trackSignIn() {
        trackEvent("Promotional Code Viewed");
    }

    @Override
    public void trackUser(Platform platform) {
        Map<String, String> params = new HashMap<>();
        params.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        params.put("Type", platform.name());
        sendEvent("Signed in", params);
    }

    @Override
    public void trackUserDetail(Platform type, AuthToken token) {
        Map<String, String> params = new HashMap<>();
        // With a token, the id is built from the token as "me/" plus its user id, so user id 42
        // gives "me/42"; without one, the session tracking id is used.
        if (token != null)
            params.put("Customer_Id", "me/" + token.getUserId());
        else
            params.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        params.put("Type", type.name());
        sendEvent("Account Created", params);
        // Besides the Account Created event that sendEvent already forwards to Facebook, a
        // dedicated registration log is sent with the platform's enum name.
        FacebookEventLogger.getInstance().logRegistration(context2, StorageManager.osVersion, type.name());
    }


    @Override
    public void trackMagazineDetail() {
        trackEvent("Signed out");
    }

    @Override
    public void trackReader() {
        trackEvent("My Devices Viewed");
    }

    @Override
    public void trackCategoryList() {
        trackEvent("Library Updated");
    }

    @Override
    public void trackButton(String title, ContentEvent event) {
        sendEvent(title, event);
    }

    @Override
    public void trackSearch() {
        trackEvent("Notifications Viewed");

    }

    @Override
    public void trackSubscriptions() {
        trackEvent("About Viewed");

    }

    @Override
    public void trackCategoryListViewed(EventNameProvider provider) {
        // Code and Name are both filled from getEventName(), so the two keys carry the same name.
        Map<String, String> params = new HashMap<>();
        params.put("Code", provider.getEventName());
        params.put("Name", provider.getEventName());

        sendEvent("Category List Viewed", params);

    }

    @Override
    public void logCategoryListViewed(EventNameProvider provider) {
        Map<String, String> params = new HashMap<>();
        params.put("Code", provider.getEventName());
        params.put("Name", provider.getEventName());

        sendEvent("Category Menu Selected", params);

    }

    @Override
    public void trackBannerClicked() {
        trackEvent("Banner Clicked");
    }

    @Override
    public void logPurchaseClicked(BackIssuesPlan plan, Period period) {
        Map<String, String> params = new HashMap<>();
        // Plan and period are sent as their enum constant names.
        params.put("Package Type", plan.name());
        params.put("Subscription", period.name());

        sendEvent("Purchase Clicked", params);

    }

    @Override
    public void trackStore() {

    }

    @Override
    public void trackDetail() {

    }

    @Override
    public void logEvent(String event) {
        trackEvent(event);
    }

    @Override
    public void logEventWithData(String eventName, EventData data) {
        sendEvent(eventName, data);
    }

    @Override
    public void logSignIn(String method) {
        Map<String, String> params = new HashMap<>();
        params.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        params.put("Method", method);
        // Sent as "Signed In" with a Method key, which is a separate event name from the "Signed
        // in" used by trackUser.
        sendEvent("Signed In", params);
    }

    /**
     * Public entry used by most parameterless hooks; AnalyticsTracker receives the name through
     * trackIfNotEmpty together with StorageManager.buildTag, while Flurry and Facebook get the
     * bare name.
     */
    public void trackEvent(String identifier) {
        FlurryAgent.logEvent(identifier);
        FacebookEventLogger.getInstance().logEvent2(context2, StorageManager.osVersion, identifier);
        AnalyticsTracker.getInstance().trackIfNotEmpty(StorageManager.buildTag, identifier);
    }

    @Override
    public void logEventWithValue(String identifier, ScreenViewEvent params) {
        sendEvent(identifier, params);
    }

    @Override
    public void setScreen(String identifier) {
        // Screen names are prefixed before being sent, so "Home" is logged as "Screen - Home";
        // unlike trackEvent, the AnalyticsTracker call here is checkEmpty.
        identifier = "Screen - " + identifier;
        FlurryAgent.logEvent(identifier);
        FacebookEventLogger.getInstance().logEvent2(context2, StorageManager.osVersion, identifier);
        AnalyticsTracker.getInstance().checkEmpty(StorageManager.buildTag, identifier);
    }

    @Override
    public void trackExplore() {
        Context context = getContext();
        // Starts a Flurry session without ending one first, and trackLibrary ends it. Flurry is
        // given the session tracking id, while Crashlytics gets the value of getTrackingId(), a
        // separate call on UserManager.
        FlurryAgent.setUserId(UserManager.getInstance().getTrackingIdFromSession());
        FlurryAgent.onStartSession(context);
        new FlurryAgent.Builder().withLogEnabled(true);
        new FlurryAgent.Builder().withCaptureUncaughtExceptions(true);
        Crashlytics.setUserIdentifier(UserManager.getInstance().getTrackingId());
    }

    @Override
    public void trackLibrary() {
        // Ends the Flurry session only; the user ids set by the start hooks are left as they are.
        FlurryAgent.onEndSession(getContext());
    }

    @Override
    public void logPromoCodeRedeemed(String promoCode, String success) {
        // The success string is sent exactly as given under Succeed, so callers choose its
        // wording.
        Map<String, String> params = new HashMap<>();
        params.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        params.put("Code", promoCode);
        params.put("Succeed", success);
        sendEvent("Promotional Code Redeem", params);
    }

    @Override
    public void trackFreeTrial() {
        // Writes a debug log under the "trial" tag before the event; this is the only hook that
        // logs locally.
        Log.d("trial", "tagPhoneViewed");
        trackEvent("Free Trial - Phone Viewed");
    }

    @Override
    public void trackHelp() {
        trackEvent("Free Trial - Otp Viewed");
    }

    @Override
    public void logFreeTrialOtpRedeemed(String succeed) {
        Map<String, String> params = new HashMap<>();
        params.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        // The argument named succeed is sent under Received Days.
        params.put("Received Days", succeed);
        sendEvent("Free Trial - Otp Redeemed", params);
    }

    @Override
    public void trackGuide() {
        trackEvent("Free Trial - Not Share Facebook");
    }

    @Override
    public void trackCreateAccount() {
        trackEvent("Free Trial - Facebook Shared");
    }

    @Override
    public void logFreeTrialFacebookRedeemed(String succeed) {
        Map<String, String> params = new HashMap<>();
        params.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        params.put("Success", succeed);
        sendEvent("Free Trial - Facebook Redeemed", params);
    }

    @Override
    public void trackPageWithTitle(String magazine, String paidVia, String price) {
        Map<String, String> params = new HashMap<>();
        // Arguments map to keys by position: magazine to Product, paidVia to Referral and price to
        // Success, plus the session customer id.
        params.put("Product", magazine);
        params.put("Referral", paidVia);
        params.put("Success", price);
        params.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        sendEvent("Buffet Package Purchased", params);
    }

    @Override
    public void logUserStatus(String registration, String activeSubscription, boolean paid, boolean paidDisney, boolean freeTrial, String market, boolean shouldShowDisney, String subscriptionType) {
        // Nine entries in all; each of the four booleans becomes "Yes" or "No" through toYesNo,
        // with shouldShowDisney reported as Has Ever Paid. For example, paid=true and
        // paidDisney=false give Paid=Yes and Paid Disney=No.
        Map<String, String> params = new HashMap<>();
        params.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        params.put("Registration", registration);
        params.put("Active Subscription", activeSubscription);
        params.put("Paid", toYesNo(paid));
        params.put("Paid Disney", toYesNo(paidDisney));
        params.put("Free Trial Redeem", toYesNo(freeTrial));
        params.put("Has Ever Paid", toYesNo(shouldShowDisney));
        params.put("Last Paid", subscriptionType);
        params.put("Market", market);
        sendEvent("User Status", params);
    }

    @Override
    public void trackBackIssues() {
        trackEvent("Free Trial - Connect with Facebook Clicked");
    }

    @Override
    public void trackCategoryMenuSelected() {
        trackEvent("Free Trial - Later Clicked");

    }

    @Override
    public void trackSettings() {
        trackEvent("Free Trial - Later Confirmed");

    }

    @Override
    public void trackDiscoverBooks() {
        trackEvent("Free Trial - Later Confirm Clicked");

    }

    @Override
    public void logFreeTrialFacebookRedeemedAlt(String succeed, String facebookFriendUserId) {
        Map<String, String> params = new HashMap<>();
        params.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        params.put("Succeed", succeed);
        params.put("FacebookFriendUserId", facebookFriendUserId);
        sendEvent("Free Trial - Facebook Redeemed", params);
    }


    @Override
    public void trackDiscoverMagazines() {
        trackEvent("Invite Free Trial - Screen Viewed");

    }

    @Override
    public void trackDiscoverAudios() {
        trackEvent("Invite Free Trial - Close Clicked");

    }

    @Override
    public void trackDiscoverDisney() {
        trackEvent("Invite Free Trial - Invite Clicked");

    }

    @Override
    public void trackPurchaseClicked() {
        trackEvent("Invite Free Trial - Invite Remaining Asking");

    }

    @Override
    public void logInviteFreeTrialReinviting() {
        trackEvent("Invite Free Trial - Invite Remaining Re-inviting");

    }

    @Override
    public void logInviteFreeTrialDisclaimed() {
        trackEvent("Invite Free Trial - Invite Remaining Disclaimed");

    }

    @Override
    public void logInviteFreeTrialRedeemed(String succeed, String facebookFriendUserId) {
        Map<String, String> params = new HashMap<>();
        params.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        params.put("Succeed", succeed);
        params.put("FacebookFriendUserId", facebookFriendUserId);
        sendEvent("Invite Free Trial - Invite Redeemed", params);
    }

    @Override
    public void logInviteTicketScreenViewed() {
        trackEvent("Invite Ticket - Screen Viewed");

    }

    @Override
    public void logInviteTicketCloseClicked() {
        trackEvent("Invite Ticket - Close Clicked");

    }

    @Override
    public void logInviteTicketInviteClicked() {
        trackEvent("Invite Ticket - Invite Clicked");

    }

    @Override
    public void logInviteTicketAsking() {
        trackEvent("Invite Ticket - Invite Remaining Asking");

    }

    @Override
    public void logInviteTicketReinviting() {
        trackEvent("Invite Ticket - Invite Remaining Re-inviting");

    }

    @Override
    public void trackAudioDetailViewed() {
        // Sends the invite ticket disclaimed event; audio detail views are reported by
        // logAudioDetailViewed.
        trackEvent("Invite Ticket - Invite Remaining Disclaimed");

    }

    @Override
    public void logInviteTicketRedeemed(String succeed, String facebookFriendUserId) {
        Map<String, String> params = new HashMap<>();
        params.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        params.put("Succeed", succeed);
        params.put("FacebookFriendUserId", facebookFriendUserId);
        sendEvent("Invite Ticket - Invite Redeemed", params);
    }

    @Override
    public void logAppLaunch(String uri, String screenName, String screenTitle, List<ScreenInfo> screenHirachy, String appRatingMechanism) {
        // All entries share one HashMap, so on a key clash the later put wins: a hierarchy page
        // named like screenName replaces the screen's title, and a page named "URI" replaces the
        // uri. Customer_Id and Mechanism are written after the hierarchy, so it cannot overwrite
        // them. The screen pair is added only when both name and title are non-null, and a null
        // list adds no pages.
        Map<String, String> params = new HashMap<>();
        params.put("URI", uri);
        if (screenName != null && screenTitle != null)
            params.put(screenName, screenTitle);
        if (screenHirachy != null) {
            for (ScreenInfo hirachy : screenHirachy) {
                params.put(hirachy.getPageName(), hirachy.getPageTitle());
            }
        }
        params.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        params.put("Mechanism", appRatingMechanism);

        sendEvent("App Launch", params);
    }

    @Override
    public void logBookAdded(IssueItem item, String xId, String description) {
        // Name comes from the item's magazine name and Author from getName(), with the magazine
        // code also sent as BookCode.
        Map<String, String> params = new HashMap<>();
        params.put("Name", item.getMagazineName());
        params.put("ID", item.getIssueCode());
        params.put("Author", item.getName());
        params.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        params.put("BookCode", item.getMagazineCode());

        sendEvent("Book Added", params);
    }

    @Override
    public void logBookDetailViewed(IssueItem item) {
        // Same item fields as logBookAdded, without BookCode but with a fixed Overview entry.
        Map<String, String> params = new HashMap<>();
        params.put("Name", item.getMagazineName());
        params.put("ID", item.getIssueCode());
        params.put("Author", item.getName());
        params.put("Overview", "");
        params.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());

        sendEvent("Book Detail Viewed", params);
    }

    @Override
    public void logAudioAdded(IssueItem item, String episode) {
        // Sends only the customer id and the item's issue code and name.
        Map<String, String> params = new HashMap<>();
        params.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        params.put("ID", item.getIssueCode());
        params.put("Name", item.getName());
        sendEvent("Audio Added", params);
    }

    @Override
    public void logAudioDetailViewed(IssueItem issueItem, String title) {
        Map<String, String> params = new HashMap<>();
        params.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        params.put("ID", issueItem.getIssueCode());
        params.put("Name", issueItem.getName());
        sendEvent("Audio Detail Viewed", params);
    }

    /**
     * Map-building hooks end here; the same identifier and map go in order to Flurry, to
     * FacebookEventLogger with context2 and StorageManager.osVersion, and to AnalyticsTracker with
     * StorageManager.buildTag.
     */
    private void sendEvent(String identifier, Map<String, String> params) {
        if (params.size() > 10) {
            new IllegalAccessError("have more than 10 parameters");
        }
        FlurryAgent.logEvent(identifier, params);
        FacebookEventLogger.getInstance().logEventWithParams(context2, StorageManager.osVersion, identifier, params);
        AnalyticsTracker.getInstance().trackWithParams(StorageManager.buildTag, identifier, params);
    }

    private String getDurationBucket(int duration) {
        int min = duration / 60;
        if (min < 2) {
            // 0-1
            return "0-1";
        } else if (min < 6) {
            // 2-5
            return "2-5";
        } else if (min < 11) {
            // 6-10
            return "6-10";
        } else if (min < 16) {
            // 11-15
            return "11-15";
        } else if (min < 31) {
            // 16-30
            return "16-30";
        } else if (min < 60) {
            // 31-60
            return "31-60";
        } else {
            // 60++
            return "60++";
        }
    }

    /**
     * The parameter maps hold only strings, so flags are rendered as Yes or No.
     */
    private String toYesNo(boolean bool) {
        if (bool) {
            return "Yes";
        } else {
            return "No";
        }
    }
}
