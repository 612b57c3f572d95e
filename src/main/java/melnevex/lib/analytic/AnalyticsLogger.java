/*
 * Forwards app analytics events to Flurry, FacebookEventLogger and AnalyticsTracker, and tags
 * Flurry and Crashlytics with a user identifier. The session methods open and close Flurry
 * sessions; clearSession and reset restart the session under an identifier taken from AppUtils.
 * Most typed log methods build a HashMap of string attributes, usually with the session tracking
 * id under "Customer_Id", and hand it to logEventMap, which sends one label and map to all three
 * sinks. Plain labels go through logEvent and screen views through setScreen, each using its own
 * AnalyticsTracker call. Several methods reduce a duration to one of a fixed set of range labels.
 */
package melnevex.lib.analytic;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.AppUtils;
import melnevex.lib.analytic.event.ScreenViewEvent;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.v3.config.MelnevexConfig;

public class AnalyticsLogger extends BaseTracker {

    /**
     * Kept separately from the base class's context because logEvent, logEventMap and setScreen
     * pass it to FacebookEventLogger, while the session methods use getContext().
     */
    private Context context;
    public AnalyticsLogger(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void start(){
        // Session setup runs only when the inherited pageName is non-empty; with a null or empty
        // pageName, start does nothing and no Flurry session or user id is set.
        Context context = getContext();
        if (pageName != null && !pageName.isEmpty()) {
            // The user id is set before onStartSession so the session opens with it. Flurry gets
            // getTrackingIdFromSession while Crashlytics gets getTrackingId, so the two services
            // may not carry the same value.
            FlurryAgent.setUserId(UserManager.getInstance().getTrackingIdFromSession());
            FlurryAgent.onStartSession(context);
            new FlurryAgent.Builder().withLogEnabled(true);
            new FlurryAgent.Builder().withCaptureUncaughtExceptions(true);
            Crashlytics.setUserIdentifier(UserManager.getInstance().getTrackingId());

        }
    }

    @Override
    public void pause(){}

    @Override
    public void flush(){}

    @Override
    public void stop() {
        // Closes the Flurry session opened by start, clearSession or reset; the Crashlytics
        // identifier is left unchanged.
        FlurryAgent.onEndSession(getContext());
    }

    /**
     * logging Event with Label
     *
     * @param eventLabel - Message label that you want to log
     */
    @Override
    public void logEvent(String eventLabel) {
        // The same bare label goes to Flurry, to FacebookEventLogger with
        // StorageManager.osVersion, and to AnalyticsTracker under StorageManager.buildTag.
        FlurryAgent.logEvent(eventLabel);

        FacebookEventLogger.getInstance().logEvent2(context,StorageManager.osVersion,eventLabel);
        AnalyticsTracker.getInstance().trackIfNotEmpty(StorageManager.buildTag, eventLabel);
    }

    /**
     * logging Event with Label and attributes
     *
     * @param eventLabel - Message label that you want to log
     */
    @Override
    public void logEventWithValue(String eventLabel, ScreenViewEvent attributes) {
        // The attributes object is cast to a raw Map and forwarded, so it must be a Map of string
        // keys and values at runtime; otherwise the cast throws ClassCastException here.
        logEventMap(eventLabel, (Map) attributes);
    }



    /**
     * Central fan-out for every event that has attributes: each caller builds its map and this
     * method sends the label and map to Flurry, FacebookEventLogger and AnalyticsTracker, in that
     * order.
     */
    private void logEventMap(String eventLabel, Map<String, String> attributes) {
        if (attributes.size() > 10) {
            new IllegalAccessError("have more than 10 parameters");
        }
        // The map is passed as it is to each sink, so a key with a null value, allowed by HashMap,
        // reaches all three.
        FlurryAgent.logEvent(eventLabel, attributes);

        FacebookEventLogger.getInstance().logEventWithParams(context,StorageManager.osVersion,eventLabel,attributes);


        AnalyticsTracker.getInstance().trackWithParams(StorageManager.buildTag, eventLabel, attributes)  ;
    }

    @Override
    public void setScreen(String eventLabel) {
        // Prefixes the label, so setScreen("Home") logs "Screen - Home" to each sink; unlike
        // logEvent, AnalyticsTracker gets it through checkEmpty instead of trackIfNotEmpty.
        String screenViewName = "Screen - " + eventLabel;
        FlurryAgent.logEvent(screenViewName);
        FacebookEventLogger.getInstance().logEvent2(context,StorageManager.osVersion,screenViewName);
        AnalyticsTracker.getInstance().checkEmpty(StorageManager.buildTag, screenViewName);
    }

    @Override
    public void logIssueDetailViewed(String name, String issueCode) {
        // Sends "Name" and "Customer_Id" in every case; "ID" is added only when issueCode is
        // non-null and non-empty, so a null or empty code leaves the key out.
        Map<String, String> attributes = new HashMap<>();
        attributes.put("Name", name);
        attributes.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        if (issueCode != null && !issueCode.isEmpty())
            attributes.put("ID", issueCode);

        logEventMap("Issue Detail Viewed", attributes);
    }

    @Override
    public void logIssuePreviewed(IssueItem issue, String type) {
        Map<String, String> attributes = new HashMap<>();

        // "Name" joins magazine and issue names with a pipe, for example "Weekly|May", while
        // "Issue" carries the issue name alone; issue must be non-null or the first getter throws.
        attributes.put("Name"  , issue.getMagazineName() +"|"+ issue.getName());
        attributes.put("Issue" , issue.getName());
        attributes.put("Customer_Id" , UserManager.getInstance().getTrackingIdFromSession());
        attributes.put("HeadCode" , issue.getMagazineCode());
        attributes.put("Type" , type);
        attributes.put("Code" , issue.getIssueCode());

        logEventMap("Issue Previewed",attributes);
    }

    @Override
    public void logSignIn(String eventlabel) {
        Map<String, String> attribute = new HashMap<>();

        // The argument becomes the "Name" attribute of a fixed "Signed In" event, not the event
        // label.
        attribute.put("Name" , eventlabel);

        logEventMap("Signed In", attribute);
    }


    @Override
    public void logSignOut() {
        // Label-only events go through logEvent and carry no customer id or other attributes.
        logEvent("Signed out");
    }

    @Override
    public void logMyDevicesViewed() {
        logEvent("My Devices Viewed");
    }

    @Override
    public void logBannerClicked(String name, String id) {
        Map<String,String> attributes = new HashMap<>();

        attributes.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        attributes.put("Name", name);
        attributes.put("ID" , id);

        logEventMap("Banner Clicked",attributes);
    }

    @Override
    public void logMagazineOpened(String id, String name, String headcode, String issue, String mode) {
        Map<String,String> attributes = new HashMap<>();

        attributes.put("Name", name);
        attributes.put("ID", id);
        attributes.put("Issue", issue);
        attributes.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        // "Last event" takes the value of the inherited getEmptyLabel.
        attributes.put("Last event", getEmptyLabel());
        attributes.put("HeadCode", headcode);
        attributes.put("Mode" , mode);

        logEventMap("Magazine Opened", attributes);
    }

    @Override
    public void logMagazineViewed(String id, String name, String headcode, String issue, String mode, String subscription, int paidTime, int time) {
        // "Paid" defaults to "No" and becomes "Yes" only when the account config reports the main
        // subscription as paid; the session, account and config must all be present for the chain
        // to succeed.
        String paid = "No";
        if (UserManager.getInstance().getSession().getAccount().getConfig().getIsPaidForMainSubscription())
            paid = "Yes";
        // An active subscription adds the " +disney" suffix to the "Subscription" value, so
        // "Monthly" becomes "Monthly +disney"; with no active one the value is unchanged. String
        // concatenation turns a null subscription into the text "null".
        String disney = "";
        if (UserManager.getInstance().getSession().getAccount().getConfig().getHasActiveDisneySubscription())
            disney =" +disney";

        Map<String,String> attributes = new HashMap<>();

        // Appending to "" turns the int into its decimal text, so 125 is sent as "125".
        attributes.put("Time spent (s)", time+"");
        attributes.put("Name", name);
        attributes.put("Issue", issue);
        attributes.put("HeadCode" , headcode);
        attributes.put("Subscription" , subscription+disney);
        attributes.put("Customer_Id" , UserManager.getInstance().getTrackingIdFromSession());
        attributes.put("ID", id);
        attributes.put("AppCode", MelnevexConfig.getInstance().getAppcode());
        attributes.put("Mode", mode);
        attributes.put("Paid", paid);

        logEventMap("Magazine Viewed",attributes);
    }

    @Override
    public void logMagazineViewedShort(String id, String name, String headcode, String issue,String mode, int paidTime, int time) {
        // paidTime is bucketed as given, in the same unit as the labels, with no division. Each
        // branch tests an upper bound, so 7 gives "6-10", 59 gives "31-60", 60 gives "60++", and
        // zero or a negative value gives "0-1".
        String bucketed = "0-1";
        if(paidTime<2){
            bucketed ="0-1" ;
        }else if(paidTime<6){
            bucketed ="2-5" ;
        }else if(paidTime<11){
            bucketed ="6-10" ;
        }else if(paidTime<16){
            bucketed ="11-15" ;
        }else if(paidTime<31){
            bucketed ="16-30" ;
        }else if(paidTime<60){
            bucketed ="31-60" ;
        }else{
            bucketed ="60++" ;
        }
        Map<String,String> attributes = new HashMap<>();

        // The raw seconds come from time, while the bucket above comes from paidTime, so the two
        // attributes can describe different values.
        attributes.put("Time spent (s)", time+"");
        attributes.put("Name", name);
        attributes.put("Issue", issue);
        attributes.put("HeadCode" , headcode);
        attributes.put("Customer_Id" , UserManager.getInstance().getTrackingIdFromSession());
        attributes.put("ID", id);
        attributes.put("Last event", getEmptyLabel());
        attributes.put("Time spent [bucketed]", bucketed);
        attributes.put("Mode", mode);

        // Sends the same event name as logMagazineViewed but with a different attribute set: no
        // subscription, paid flag or app code, and with a bucket and "Last event" instead.
        logEventMap("Magazine Viewed",attributes);
    }

    @Override
    public void clearSession() {
        Context context = getContext();
        // The current session ends before the user id changes and a new one starts afterward, so
        // the change falls between sessions; Crashlytics is set to the same AppUtils value.
        FlurryAgent.onEndSession(getContext());
        FlurryAgent.setUserId(AppUtils.getMelnevexPath());
        FlurryAgent.onStartSession(context);
        Crashlytics.setUserIdentifier(AppUtils.getMelnevexPath());
    }

    @Override
    public void reset() {
        Context context = getContext();
        FlurryAgent.onEndSession(getContext());
        // Same restart sequence as clearSession, using getDevaPath as the identifier for both
        // Flurry and Crashlytics.
        FlurryAgent.setUserId(AppUtils.getDevaPath());
        FlurryAgent.onStartSession(context);
        Crashlytics.setUserIdentifier(AppUtils.getDevaPath());
    }

    @Override
    public void logBookOpened(String id,String name ,String issue,String mode) {
        Map<String,String> attributes = new HashMap<>();

        attributes.put("Name", name);
        attributes.put("ID" , id);
        attributes.put("Issue", issue);
        attributes.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        attributes.put("Mode", mode);
        attributes.put("Last event", getEmptyLabel());

        logEventMap("Book Opened",attributes);
    }

    @Override
    public void logBookViewed(String id, String name, String issue, String headcode, String mode, String subscription, int paidTime, int time) {
        // The paid flag and subscription suffix follow the same rules as in logMagazineViewed,
        // based on the main-subscription flag and the active-subscription flag.
        String paid = "No";
        if (UserManager.getInstance().getSession().getAccount().getConfig().getIsPaidForMainSubscription())
            paid = "Yes";

        String disney = "";
        if (UserManager.getInstance().getSession().getAccount().getConfig().getHasActiveDisneySubscription())
            disney =" +disney";

        Map<String,String> attributes = new HashMap<>();

        attributes.put("Time spent (s)", time+"");
        attributes.put("Name", name);
        attributes.put("Issue", issue);
        attributes.put("HeadCode" , headcode);
        attributes.put("Subscription" , subscription+disney);
        attributes.put("Customer_Id" , UserManager.getInstance().getTrackingIdFromSession());
        attributes.put("ID", id);
        attributes.put("AppCode", MelnevexConfig.getInstance().getAppcode());
        attributes.put("Mode", mode);
        attributes.put("Paid", paid);

        logEventMap("Book Viewed",attributes);
    }

    @Override
    public void logBookViewedShort(String id, String name, String issue, String headcode, String mode, int paidTime, int time) {
        // Buckets paidTime with the same thresholds as logMagazineViewedShort; for example 15
        // gives "11-15" and 16 gives "16-30".
        String bucketed = "0-1";
        if(paidTime<2){
            bucketed ="0-1" ;
        }else if(paidTime<6){
            bucketed ="2-5" ;
        }else if(paidTime<11){
            bucketed ="6-10" ;
        }else if(paidTime<16){
            bucketed ="11-15" ;
        }else if(paidTime<31){
            bucketed ="16-30" ;
        }else if(paidTime<60){
            bucketed ="31-60" ;
        }else{
            bucketed ="60++" ;
        }

        Map<String,String> attributes = new HashMap<>();

        attributes.put("Time spent (s)", time+"");
        attributes.put("Name", name);
        attributes.put("Issue", issue);
        attributes.put("Customer_Id" , UserManager.getInstance().getTrackingIdFromSession());
        attributes.put("ID", id);
        attributes.put("Last event", getEmptyLabel());
        attributes.put("Time spent [bucketed]", bucketed);
        attributes.put("Mode", mode);

        // Shares the "Book Viewed" name with logBookViewed but omits HeadCode, subscription and
        // paid data, and adds "Last event" and the bucket.
        logEventMap("Book Viewed",attributes);
    }

    @Override
    public void logInteractiveClicked(ButtonType type, int pageIndex, String issue, String id, String name, String headcode, String orientation, int time) {
        Map<String,String> attributes = new HashMap<>();

        attributes.put("Page Index", pageIndex +"");
        // The enum constant's name is sent, so the value matches the ButtonType constant exactly;
        // a null type throws here.
        attributes.put("Type" , type.name());
        attributes.put("Issue" , issue);
        // Both time attributes are sent only for a positive time, so a call with time 0 carries
        // neither key. Inside the branch, time 1 gives "0-1" and 45 gives "31-60".
        if (time > 0) {
            String bucketed = "0-1";
            if(time<2){
                bucketed ="0-1" ;
            }else if(time<6){
                bucketed ="2-5" ;
            }else if(time<11){
                bucketed ="6-10" ;
            }else if(time<16){
                bucketed ="11-15" ;
            }else if(time<31){
                bucketed ="16-30" ;
            }else if(time<60){
                bucketed ="31-60" ;
            }else{
                bucketed ="60++" ;
            }
            attributes.put("Time spent (s)" , time + "");
            attributes.put("Time spent [bucketed]" , bucketed);
        }
        attributes.put("Customer_Id" , UserManager.getInstance().getTrackingIdFromSession());
        attributes.put("ID", id);
        attributes.put("HeadCode", headcode);
        attributes.put("Orientation", orientation);
        attributes.put("Name", name);

        logEventMap("Interactive Clicked",attributes);
    }

    @Override
    public void logAudioOpened(IssueItem issue, boolean paid) {
        Map<String,String> attributes = new HashMap<>();

        attributes.put("Customer_Id" , UserManager.getInstance().getTrackingIdFromSession());
        attributes.put("ID",issue.getIssueCode());
        attributes.put("Name",issue.getName());
        // The boolean is turned into "Yes" or "No", the same values other events send for "Paid".
        attributes.put("Paid",  paid ? "Yes": "No");

        logEventMap("Audio Opened",attributes);
    }

    @Override
    public void logAudioPlayed(String id, String name, String chapterIndex, boolean paid, String subscription, int paidTime, int time, String mode) {
        Map<String, String> attributes = new HashMap<>();

        attributes.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        attributes.put("ID" , id);
        attributes.put("Name" , name);
        attributes.put("Chapter",chapterIndex);
        attributes.put("Mode" , mode);

        String val = paid ? "Yes" : "No";
        attributes.put("AppCode", MelnevexConfig.getInstance().getAppcode());
        attributes.put("Paid" , val);
        attributes.put("Subscription" , subscription);
        // "Time spent (s)" is filled from paidTime, while the bucket is built from time through
        // toTimeBucket, which divides by 60 first.
        attributes.put("Time spent (s)" , paidTime+"");
        // For example time 400 becomes 6 whole minutes in toTimeBucket and is sent as "6-10".
        attributes.put("Time spent [bucketed]" , toTimeBucket(time));

        logEventMap("Audio Played", attributes);
    }



    @Override
    public void logAudioPlayedShort(String id, String title, String chapterIndex, int playingTime,  int timeSpent, String mode) {
        Map<String, String> attributes = new HashMap<>();

        attributes.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        attributes.put("ID" , id);
        attributes.put("Name" , title);
        attributes.put("Chapter",chapterIndex);
        attributes.put("Mode" , mode);


        // playingTime fills the seconds value and timeSpent the minute bucket, so the two
        // attributes can come from different counters.
        attributes.put("Time spent (s)" , playingTime+"");
        attributes.put("Time spent [bucketed]" , toTimeBucket(timeSpent));

        logEventMap("Audio Played", attributes);
    }
    @Override
    public void logDisneyOpened(String id, String name, String issue, String mode) {
        Map<String,String> attributes = new HashMap<>();

        attributes.put("Name", name);
        attributes.put("ID" , id);
        attributes.put("Issue", issue);
        attributes.put("Mode", mode);
        attributes.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        attributes.put("Last event", getEmptyLabel());

        // Sends the same event name as logBookOpened, so both kinds of open share one label and
        // are told apart only by their attributes.
        logEventMap("Book Opened",attributes);
    }

    @Override
    public void logDisneyViewedShort(String id, String name, String issue, String mode, String subscription, int time) {
        // Unlike the magazine and book variants, "Paid" here depends on the config's
        // getIsPaidForDisneySubscription rather than the main-subscription flag.
        String paid = "No";
        if (UserManager.getInstance().getSession().getAccount().getConfig().getIsPaidForDisneySubscription())
            paid = "Yes";
        String disney = "";
        if (UserManager.getInstance().getSession().getAccount().getConfig().getHasActiveDisneySubscription())
            disney =" +disney";
        Map<String,String> attributes = new HashMap<>();

        attributes.put("Time spent (s)", time+"");
        attributes.put("Name", name);
        attributes.put("Issue", issue);
        attributes.put("Subscription" , subscription+disney);
        attributes.put("Customer_Id" , UserManager.getInstance().getTrackingIdFromSession());
        attributes.put("ID", id);
        attributes.put("AppCode", MelnevexConfig.getInstance().getAppcode());
        attributes.put("Mode", mode);
        attributes.put("Paid", paid);

        logEventMap("Disney Viewed",attributes);
    }

    @Override
    public void logDisneyViewed(String id, String name, String issue, String mode,int paidTime, int time) {
        String bucketed = "0-1";
        // The bucket is computed from time with the same thresholds as elsewhere, for example 30
        // gives "16-30", while "Time spent (s)" below is taken from paidTime.
        if(time<2){
            bucketed ="0-1" ;
        }else if(time<6){
            bucketed ="2-5" ;
        }else if(time<11){
            bucketed ="6-10" ;
        }else if(time<16){
            bucketed ="11-15" ;
        }else if(time<31){
            bucketed ="16-30" ;
        }else if(time<60){
            bucketed ="31-60" ;
        }else{
            bucketed ="60++" ;
        }
        Map<String,String> attributes = new HashMap<>();

        attributes.put("Time spent (s)", paidTime+"");
        attributes.put("Name", name);
        attributes.put("Issue", issue);
        attributes.put("Customer_Id" , UserManager.getInstance().getTrackingIdFromSession());
        attributes.put("ID", id);
        attributes.put("Last event", getEmptyLabel());
        attributes.put("Time spent [bucketed]", bucketed);
        attributes.put("Mode", mode);

        logEventMap("Disney Viewed",attributes);
    }

    /**
     *  logging Specific Type event about when user created an new account
     *
     * @param eventLabel - Customer ID
     * @param name - Name
     * @param accountId - Type
     */
    @Override
    public void logAccountCreated(String eventLabel,String name,String accountId) {
        Map<String,String> map = new HashMap<>();

        // The first argument is stored under "Customer_Id" as given; unlike most methods here, the
        // session tracking id is not read.
        map.put("Customer_Id", eventLabel);
        map.put("Name" , name);
        map.put("Type" , accountId);

        logEventMap("Create an Account",map);

    }

    @Override
    public void logCategorySelected(String name, String id) {
        Map<String,String> map = new HashMap<>();

        map.put("Customer_Id", UserManager.getInstance().getTrackingIdFromSession());
        map.put("Name" , name);
        map.put("ID" , id);

        logEventMap("Category Selected",map);
    }

    @Override
    public void logIssueRemoved(String name, String issue, String headcode, String customerId, String id) {
        Map<String,String> map = new HashMap<>();

        map.put("Name" , name);
        map.put("Issue" , issue);
        map.put("HeadCode" , headcode);
        map.put("Customer_Id" , UserManager.getInstance().getTrackingIdFromSession());
        // The customerId parameter is stored under "Type", and the customer id sent comes from the
        // session instead.
        map.put("Type" , customerId);
        map.put("ID" , id);

        logEventMap("Issue Removed",map);
    }

    @Override
    public void logSubscriberCodeRedeemed(String phonenumber, String codeVoucher) {
        Map<String,String> map = new HashMap<>();

        map.put("Customer_Id" , UserManager.getInstance().getTrackingIdFromSession());
        map.put("Mobile" , phonenumber);
        map.put("Code" , codeVoucher);

        logEventMap("Subscriber Code Redeemed",map);
    }

    @Override
    public void logPurchased(String name, String issue, String headcode, String customerId, String id) {
        Map<String,String> map = new HashMap<>();

        // "Name" combines name and issue with a pipe, for example "Weekly|May"; the issue is also
        // sent alone.
        map.put("Name" , name + "|" + issue);
        map.put("Issue" , issue);
        map.put("Customer_Id" , UserManager.getInstance().getTrackingIdFromSession());
        map.put("HeadCode" , headcode);
        map.put("Type" , customerId);
        map.put("ID" , id);

        logEventMap("Purchased",map);
    }

    @Override
    public void logGetSample(String name, String issueCode, String headCode, String type, String id) {
        Map<String,String> map = new HashMap<>();

        map.put("Name"  , name);
        // Issue, HeadCode and Type are added only when non-null, so the map holds 3 to 6 entries;
        // Name and ID are always put, even when null.
        if (issueCode != null)
            map.put("Issue" , issueCode);
        map.put("Customer_Id" , UserManager.getInstance().getTrackingIdFromSession());
        if (headCode != null)
            map.put("HeadCode" , headCode);
        if (type != null)
            map.put("Type" , type);
        map.put("ID" , id);

        logEventMap("Get Sample",map);
    }

    @Override
    public void logSignInSkipped() {
        Map<String,String>map = new HashMap<>();

        // "UUID" is filled from StorageManager.appName.
        map.put("UUID", StorageManager.appName);
        map.put("Customer_Id" , UserManager.getInstance().getTrackingIdFromSession());

        logEventMap("Sign-in Skipped", map);
    }

    @Override
    public void logPageZoomed(ZoomState zoom, int pageIndex, String issue, String id, String pageName, String headcode, String orientation, String name) {
        Map<String,String> map = new HashMap<>();
        // Any zoom state other than ZoomedOut or ZoomedIn, including null, is reported as
        // "Panning"; comparing with == on the enum does not throw on null.
        String action = "Panning";
        if (zoom == ZoomState.ZoomedOut)
            action = "Zoomed Out";
        else if (zoom == ZoomState.ZoomedIn)
            action = "Zoomed In";

        map.put("Action", action);
        map.put("Page Index" , pageIndex +"");
        map.put("Issue" , issue);
        map.put("Customer_Id" , UserManager.getInstance().getTrackingIdFromSession());
        map.put("ID" , id);
        map.put("Page Name" , pageName);
        map.put("HeadCode" , headcode);
        map.put("Orientation" , orientation);
        map.put("Name" , name);

        logEventMap("Page Zoomed",map);
    }

    @Override
    public void logIssueRestored(String name, String issue, String headcode, String type, String id) {
        Map<String,String> map = new HashMap<>();

        // Builds "Name" the same way as logPurchased, as name and issue joined by a pipe.
        map.put("Name" , name+"|"+issue);
        map.put("Issue" , issue);
        map.put("Customer_Id" , UserManager.getInstance().getTrackingIdFromSession());
        map.put("HeadCode" , headcode);
        map.put("Type" , type);
        map.put("ID" , id);

        logEventMap("Issue Restored",map);
    }

    @Override
    public void logSubscriptionPurchased(String name, String id) {
        Map<String,String> map = new HashMap<>();

        map.put("Customer_Id" , UserManager.getInstance().getTrackingIdFromSession());
        map.put("Name" , name);
        map.put("ID" , id);

        logEventMap("Subscription Purchased",map);
    }

    @Override
    public void logBackIssueViewed(String name, String id) {
        Map<String,String> map = new HashMap<>();

        map.put("Customer_Id" , UserManager.getInstance().getTrackingIdFromSession());
        map.put("Name" , name);
        map.put("ID" , id);

        logEventMap("Back issue Viewed",map);
    }

    @Override
    public void logIssueShared(String name) {
        Map<String,String> map = new HashMap<>();

        map.put("Customer_Id" , UserManager.getInstance().getTrackingIdFromSession());
        map.put("Name" , name);

        logEventMap("Issue Shared",map);
    }

    @Override
    public void logDeviceRemoved(String deviceId) {
        Map<String,String> map = new HashMap<>();

        map.put("Customer_Id" , UserManager.getInstance().getTrackingIdFromSession());
        map.put("Device ID" , deviceId);

        logEventMap("Device Removed",map);
    }

    @Override
    public void logRestorePurchase() {
        Map<String,String> map = new HashMap<>();

        map.put("Customer_Id" , UserManager.getInstance().getTrackingIdFromSession());
        // Prefixing "" converts the profile id to text whatever its type; a null id becomes the
        // string "null".
        map.put("Username" , "" + UserManager.getInstance().getSession().getAccount().getProfile().getMelnevexId());

        logEventMap("Restore purchase",map);
    }

    @Override
    public void logAppLaunch(String uri,
                             String keyBranch,
                             String valueBranch,
                             List<ScreenInfo> screenList) {

        Map<String, String> attributes = new HashMap<>();

        // "URI" is always put, even when uri is null, which HashMap allows.
        attributes.put("URI", uri);
        // The branch pair becomes one extra entry with a caller-chosen key; it is skipped if
        // either half is null.
        if (keyBranch != null && valueBranch != null) {
            attributes.put(keyBranch,valueBranch);
        }

        // Each screen adds an entry keyed by its page name. A later put with an equal key replaces
        // an earlier one, so a screen named "URI" or matching keyBranch overwrites that value. A
        // null screenList throws at the loop.
        for (ScreenInfo item: screenList){
            attributes.put(item.getPageName(),item.getPageTitle());
        }

        logEventMap("App launch", attributes);
    }

    // Buckets a duration in seconds by whole minutes
    private String toTimeBucket(int time) {
        String bucketed = "0-1";
        // Integer division truncates toward zero, so 119 seconds becomes 1 minute ("0-1") and 125
        // seconds becomes 2 ("2-5"); 3600 seconds is 60 minutes and gives "60++".
        time = time / 60;
        if(time<2){
            bucketed ="0-1" ;
        }else if(time<6){
            bucketed ="2-5" ;
        }else if(time<11){
            bucketed ="6-10" ;
        }else if(time<16){
            bucketed ="11-15" ;
        }else if(time<31){
            bucketed ="16-30" ;
        }else if(time<60){
            bucketed ="31-60" ;
        }else{
            bucketed ="60++" ;
        }
        return bucketed;
    }
}
