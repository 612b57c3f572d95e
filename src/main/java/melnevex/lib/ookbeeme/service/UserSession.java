package melnevex.lib.ookbeeme.service;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.config.Platform;
import melnevex.lib.request.AppSession;
import melnevex.lib.ookbeeme.service.account2.AccountSettings;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.ProfileDetailInfo;
import melnevex.lib.ookbeeme.service.account2.UserProfile;
import melnevex.lib.ookbeeme.service.i.corporate.CorporateProfile;
import melnevex.lib.ookbeeme.service.account2.plan.PlanItem;
import melnevex.lib.ookbeeme.service.subscription.SubscriptionPlan;
import melnevex.lib.ookbeeme.service.account2.subscription.Subscription;
import melnevex.lib.ookbeeme.service.customer.CustomerInfo;
import melnevex.lib.ookbeeme.service.membership.MembershipInfo;
import melnevex.lib.v3.utils.ApplicationSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSession {

    private static final String KEY_USER = "user";
    private static final String KEY_IS_SIGNED_IN = "is";
    private static final String KEY_EXTERNAL = "external";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PROFILE = "profile";
    private static final String KEY_PUSH_PROFILE = "pushProfile";
    private static final String KEY_PROFILE_DETAIL = "profile_detail";
    private static final String KEY_OFFLINE_LIFETIME = "offlineAccessLifetimeInSeconds";
    private static final String KEY_SERVER_TIME = "serverTimeUtc";
    private static final String KEY_USER_PERMISSION = "userPermission";
    private CustomerInfo config;
    private String username;
    private boolean signedIn;
    private boolean external;
    private AuthToken token;
    private UserProfile profile;
    private ProfileDetailInfo profileDetail;
    private PushProfile pushProfile;
    private Map<String, Subscription> tokenMap = new HashMap<String, Subscription>();
    private List<Subscription> tokens = new ArrayList<Subscription>();
    private List<SubscriptionPlan> items = new ArrayList<SubscriptionPlan>();
    private List<PlanItem> filteredItems = new ArrayList<PlanItem>();
    private boolean pending;
    private Platform lastCredentials;
    private CorporateProfile subscription;
    private boolean enabled = true;
    private boolean hasActiveItem;
    private melnevex.lib.ookbeeme.service.membership.MembershipInfo settings = new melnevex.lib.ookbeeme.service.membership.MembershipInfo();
    private int offlineLifetimeSeconds = -1;
    private AccountSettings permission = new AccountSettings();
    private String serverTime;
    private String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private boolean hasSpecialAccess;
    private org.codehaus.jackson.map.util.StdDateFormat dateParser = new org.codehaus.jackson.map.util.StdDateFormat();
    private Date expiryDate;
    private int remainingDays;
    private SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yy HH:mm");

    /**
     * Instantiates a new User session that is not signed in.
     *
     * @param username the username
     * @param external the external
     */
    public UserSession(String username, boolean external) {
        this.username = username;
        this.external = external;
        this.token = new AuthToken();
        this.signedIn = false;
    }

    /**
     * Instantiates a new User session from its json form.
     *
     * @param json the stored session.
     */
    public UserSession(JSONObject json) {
        // A missing user key yields "Guest"; the token, permission and times fall back to their
        // own defaults when absent.
        this.username = json.optString(KEY_USER, "Guest");
        this.signedIn = json.optBoolean(KEY_IS_SIGNED_IN);
        this.external = json.optBoolean(KEY_EXTERNAL);
        this.token = new AuthToken(json.optJSONObject(KEY_TOKEN));
        if (json.has(KEY_PUSH_PROFILE)) {
            // PushProfile is built from the whole session json, not from the nested push profile
            // object.
            pushProfile = new PushProfile(json);
        } else {
            pushProfile = new PushProfile("sample");
        }
        if (json.has(KEY_PROFILE)) {
            profile = new UserProfile(json.optJSONObject(KEY_PROFILE));
        }
        if (json.has(KEY_PROFILE_DETAIL)) {
            try {
                String code = json.getString(KEY_PROFILE_DETAIL);
                profileDetail = new ProfileDetailInfo(code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A stored session without a lifetime gets 0, not the -1 used by new sessions.
        this.offlineLifetimeSeconds = json.optInt(KEY_OFFLINE_LIFETIME, 0);
        this.serverTime = json.optString(KEY_SERVER_TIME, "");
        this.permission = new AccountSettings(json.optJSONObject(KEY_USER_PERMISSION));
    }

    public void setPermission(AccountSettings permission) {
        this.permission = permission;
    }

    public AccountSettings getPermission() {
        return permission;
    }

    public void setOfflineLifetimeSeconds(int offlineLifetimeSeconds) {
        this.offlineLifetimeSeconds = offlineLifetimeSeconds;
    }

    /**
     * Builds a diagnostic text from the offline lifetime, server time, last online time and device
     * time. Each time string drops its first three characters and its '-', 'T' and 'Z' separators.
     * A missing or too short serverTime is shown as empty.
     */
    public String buildReasonText(Context context) {
        /*
		 *  701 : offlineAccessLifetimeInSeconds
		*  702 : serverTimeUtc
		*  703 : last return online UTC
		*  704 : current device UTC
		*/
        StringBuilder b = new StringBuilder();
        b.append("Reason\n[");
        b.append("701 : " + offlineLifetimeSeconds);
        b.append(",\n702 : " + (serverTime == null || serverTime.length() < 3 ? "" : serverTime.substring(3).replace("-", "").replace("T", "").replace("Z", "")));
        b.append(",\n703 : " + ApplicationSetting.getLastOnlineTime(context).toString().substring(3).replace("-", "").replace("T", "").replace("Z", ""));
        final String currentTime = new org.joda.time.DateTime(org.joda.time.DateTimeZone.UTC).toString();
        b.append(",\n704 : " + currentTime.substring(3).replace("-", "").replace("T", "").replace("Z", ""));
        b.append("]");
        return b.toString();
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public boolean isWithinOfflineLifetime() {
        // -1 is the unset default from field initialisation; a session restored from json defaults
        // to 0 instead, which only passes when the two times match to the second.
        if (offlineLifetimeSeconds == -1) {
            return false;
        }
        final org.joda.time.DateTime now = new org.joda.time.DateTime(org.joda.time.DateTimeZone.UTC);
        if (serverTime == null || serverTime.isEmpty()) {
            return false;
        }
        final org.joda.time.DateTime server = new org.joda.time.DateTime(serverTime, org.joda.time.DateTimeZone.UTC);
        org.joda.time.Duration interval = new org.joda.time.Duration(server, now);
        // The gap is taken in either direction, so a server time ahead of the device clock also
        // counts against the lifetime.
        return Math.abs(interval.getStandardSeconds()) <= offlineLifetimeSeconds;

    }

    /**
     * configure subscription
     *
     * @param subscription the profile
     */
    public void setSubscription(CorporateProfile subscription) {
        this.subscription = subscription;
    }

    public CorporateProfile getSubscription() {
        return subscription;
    }

    /**
     * Saves the last credentials used.
     *
     * @param platform see Platform
     */
    public void setLastCredentials(Platform platform) {
        lastCredentials = platform;
    }

    /**
     * @param platform input credential to validate
     * @return true if the given credential matches the last credential.
     */
    public boolean matchesLastCredentials(Platform platform) {
        return platform != null && lastCredentials != null && platform.equals(lastCredentials);
    }

    public MembershipInfo getSettings() {
        return settings;
    }

    public void setSettings(MembershipInfo settings) {
        this.settings = settings;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Instantiates a new non-external User session.
     *
     * @param username the username
     */
    public UserSession(String username) {
        this(username, false);
    }

    /**
     * @param tokens all tokens this user has purchased.
     */
    public void setTokens(List<Subscription> tokens) {
        // The map is only added to, never cleared, so codes from an earlier list stay findable
        // through hasToken. Codes are upper-cased, so lookups must upper-case too.
        this.tokens = tokens;
        for (Subscription token : tokens) {
            tokenMap.put(token.getMagazineCode().toUpperCase(), token);
        }
    }

    /**
     * @param items all purchased items; the remaining days are recalculated from them.
     */
    public void setItems(List<SubscriptionPlan> items) {
        this.items = items;
        recalculateRemainingDays();
    }

    public List<PlanItem> getFilteredItems() {
        return filteredItems;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public ProfileDetailInfo getProfileDetail() {
        return profileDetail;
    }

    public void setProfile(UserProfile p) {
        this.profile = p;
    }

    public void setProfileDetail(ProfileDetailInfo p) {
        this.profileDetail = p;
    }

    public PushProfile getPushProfile() {
        return pushProfile;
    }

    public void setPushProfile(PushProfile pushProfile) {
        this.pushProfile = pushProfile;
    }

    /**
     * @param magazineCode code to locate the corresponding token.
     * @return true if a token exists for the given magazine code, ignoring case.
     */
    public boolean hasToken(String magazineCode) {
        // magazineCode must be non-null. Removal through removeToken touches only the map, not the
        // tokens list.
        return tokenMap.containsKey(magazineCode.toUpperCase());
    }

    /**
     * Removes the token for the given magazine code.
     *
     * @param magazineCode the magazineCode to remove.
     */
    public void removeToken(String magazineCode) {
        tokenMap.remove(magazineCode.toUpperCase());
    }

    public List<SubscriptionPlan> getItems() {
        return items;
    }

    public boolean isSpecialAccess() {
        return hasSpecialAccess;
    }

    /**
     * Recalculates the remaining subscription days, the latest end date and the auto-renewal and
     * trial flags from the items.
     */
    public void recalculateRemainingDays() {
        // expiryDate, hasActiveItem and hasSpecialAccess are not reset, so a later expiry from an
        // earlier call survives and both flags can only turn on.
        remainingDays = 0;
        double result = 0;
        for (SubscriptionPlan item : items) {
            if (item.isActive() && item.isAutoRenewal()) {
                hasActiveItem = item.isAutoRenewal();
            }
            if (item.isActive() && item.isTrial()) {
                hasSpecialAccess = true;
            }

            // items without a start date add their quota days.
            if (item.getStartDateUtc() == null) {
                result += item.getQuotaDayCount();
            }

            if (expiryDate == null) {
                try {
                    // An end date that fails to parse is ignored and that item adds nothing to the
                    // expiry.
                    expiryDate = dateParser.parse(item.getEndDateUtc());
                } catch (Exception e) {
                }
            } else {
                try {
                    Date parsedDate = dateParser.parse(item.getEndDateUtc());
                    if (parsedDate.after(expiryDate)) {
                        expiryDate = parsedDate;
                    }
                } catch (Exception e) {
                }
            }
        }
        if (expiryDate != null) {
            Date today = Calendar.getInstance().getTime();
            long different = expiryDate.getTime() - today.getTime();
            Log.d("time", "different =" + different);
            // When the expiry has passed, remainingDays stays 0 and quota days are not counted.
            if (different > 0) {
                // a started partial day counts as a whole day.
                double tempResult = result + (different / 1000d / 60 / 60 / 24);
                Log.d("time", "result =" + tempResult);
                int temp = (int) tempResult;
                Log.d("time", "temp =" + temp);
                double d = tempResult - temp;
                Log.d("time", "d =" + d);
                remainingDays = temp;
                if (d > 0) {
                    remainingDays += 1;
                }

            }
        }
    }

    public boolean isExpired() {
        // With no parsable end date the session counts as expired.
        if (expiryDate != null) {
            Date today = Calendar.getInstance().getTime();
            long different = expiryDate.getTime() - today.getTime();
            Log.d("time", "different =" + different);
            return different <= 0;
        } else {
            return true;
        }
    }


    public void setToken(AuthToken token) {
        this.token = token;
        if (this.token == null) {
            this.signedIn = false;
        } else {
            // signedIn follows the token's needsRefresh result, and a non-null token is also
            // pushed to the shared api client.
            this.signedIn = token.needsRefresh();
            AppSession.getInstance().getApiClient().setSalt(token.getAccessToken());
        }
    }

    public AuthToken getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return true if this session is signed in, or the current account's token is a global test
     * token.
     */
    public boolean isSignedIn() {
        // Reads the current account's token even when this session is signed in only through that
        // path; every part of that chain must be non-null.
        return signedIn || UserManager.getInstance().getSession().getAccount().getToken().isGlobalTest();
    }

    /**
     * @return true if this user is an external user.
     */
    public boolean isExternal() {
        return external;
    }

    /**
     * @return session info wrapped in json.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_USER, username);
            json.put(KEY_IS_SIGNED_IN, signedIn);
            json.put(KEY_EXTERNAL, external);
            // A null token, as left by setToken(null), leaves the token key out. A
            // failed put returns the partly filled json.
            json.put(KEY_TOKEN, token == null ? null : token.toJson());
            if (pushProfile != null) {
                json.put(KEY_PUSH_PROFILE, pushProfile.toJson());
            }
            if (profile != null) {
                json.put(KEY_PROFILE, profile.toJson());
            }
            if (profileDetail != null) {
                json.put(KEY_PROFILE_DETAIL, profileDetail.toJson());
            }
            json.put(KEY_OFFLINE_LIFETIME, offlineLifetimeSeconds);
            json.put(KEY_SERVER_TIME, serverTime);
            json.put(KEY_USER_PERMISSION, permission.toJson());
        } catch (JSONException ex) {

        }

        return json;
    }

    public CustomerInfo getConfig() {
        return config;
    }

    public void setConfig(CustomerInfo config) {
        this.config = config;
    }

    /*
     * The user's key, token and sign-in state as the callers read them.
     */

    /**
     * @return the key of this user's local data (library database, preferences, files): the
     * token's user id.
     */
    public String getUserId() {
        return String.valueOf(token == null ? -1 : token.getUserId());
    }

    /**
     * @return the server's time (UTC) of the last sign-in answer, or "" if unknown.
     */
    public String getLastLoginDate() {
        return serverTime == null ? "" : serverTime;
    }

    public String getAccessToken() {
        return token == null ? null : token.getAccessToken();
    }

    /** @return whether the account is a test account (the token's global-test flag). */
    public boolean isTestUser() {
        return token != null && token.isGlobalTest();
    }
}
