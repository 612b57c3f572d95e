/*
 * Keeps the current user session for the whole process; getInstance creates it on first use,
 * starting as a guest. setUser replaces the session and fills guest profile data for unregistered
 * accounts. It can also open per-user storage and record the user in user.txt, loads customer info
 * from the analytics file when the account has none, and can log permissions. Tracking ids and
 * permission logging read the current session. Code such as request header building reaches the
 * session through getInstance, and the session is null until a setUser call completes.
 */
package melnevex.lib.ookbeeme.service;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.ProfileDetailInfo;
import melnevex.lib.ookbeeme.service.account2.UserProfile;
import melnevex.lib.ookbeeme.service.customer.CustomerInfo;
import melnevex.lib.request.AccountApiClient;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.ServiceUrls;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

    private static UserManager instance;
    private Session<ApiClient> session;
    private ApiClient restClient;

    public static final String USER_ANALYTIC_FILE = "userAnalytic.ob";
    private final String tag = UserManager.class.getSimpleName();

    /**
     * Starts as an unregistered guest without opening storage. If the catalog URL is malformed,
     * the exception is swallowed and both the rest client and the session stay null.
     */
    private UserManager() {
        try {
            restClient = new ApiClient(new URL(ServiceUrls.getMeCatalogUrl()));
            setUser(new UserSession("Guest",false), new AuthToken(),false,false);
        } catch (MalformedURLException e) {
        }
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static UserManager getInstance() {
        if (instance == null)
            instance = new UserManager();

        return instance;
    }

    public ApiClient getRestClient(){return restClient;}

    /**
     * Same as the four-argument form with createStorage set to true.
     */
    public void setUser(UserSession account, AuthToken token,boolean logUserPermission)
    {
        setUser(account,token,true,logUserPermission);
    }
    public void setUser(UserSession account, AuthToken token,boolean createStorage,boolean logUserPermission) {
        account.setToken(token);
        // The token is attached to the account first because the new Session reads it from there
        // to decide registration.
        this.session = new Session<ApiClient>(account,token);
        if(!this.session.isRegistered())
        {
            account.setProfile(new UserProfile());
            account.setProfileDetail(ProfileDetailInfo.GUEST);
        }
        this.session.setData(restClient);

        // A null token returns early, which also skips loading customer info and permission
        // logging.
        if(createStorage) {

            if (token == null) {
                return;
            }

            // The access token is set as the account API client's salt.
            AppSession.getInstance().getApiClient().setSalt(token.getAccessToken());
            AppSession.getInstance().getApiClient().setState(AccountApiClient.AccountState.Active);
            // The book service requests send the token only while the app session is logged in.
            AppSession.getInstance().setLoggedIn(this.session.isRegistered());
            StorageManager.setUseExternal(true);
            boolean canSync = account.isSignedIn();
            AppSession.getInstance().openStorage(account.getUsername(), token.getMelnevexNumericId(), account.isSignedIn());

            // Stores username and sync flag joined by |||, e.g. reader|||true, in user.txt in the
            // primary app directory.
            saveUserToFile((account.getUsername() + "|||" + canSync).getBytes());
        }

        // load the customer info from the analytics file when the account has none
        if(this.session.getAccount().getConfig() == null){
            File file = new File(MelnevexConfig.getInstance()
            		.getContext()
            		.getFilesDir(), USER_ANALYTIC_FILE);
            // An existing file is parsed as JSON into CustomerInfo, and on a parse error the
            // config stays null. A missing file gives an empty CustomerInfo.
            if (file.exists()) {
            	byte[] data = FileUtils.readFile(file);
                try {
					JSONObject jsonObj = new JSONObject(new String(data));
					CustomerInfo info = new CustomerInfo(jsonObj);
					this.session.getAccount().setConfig(info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
                
            }else{
            	this.session.getAccount().setConfig(new CustomerInfo());
            }
            
        }

        if (logUserPermission)
            logUserPermissions();
    }

    /**
     * Overwrites any earlier user.txt; I/O errors are printed and otherwise ignored.
     */
    private void saveUserToFile(byte[] data)
    {
        File file = new File(StorageManager.getPrimaryAppDir(),"user.txt");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public Session<ApiClient> getSession() {
        return session;
    }

    /**
     * Registered users get me/ plus the username; others get the device path from AppUtils.
     */
    public String getTrackingId()
    {
        if(UserManager.getInstance().getSession().isRegistered())
            return "me/"+UserManager.getInstance().getSession().getAccount().getUsername();
        else
            return AppUtils.getDevaPath();
    }

    /**
     * Like getTrackingId but uses the numeric user id from the token, e.g. me/42.
     */
    public String getTrackingIdFromSession()
    {
        if(session.isRegistered())
            return "me/"+ getSession().getAccount().getToken().getUserId();
        else
            return AppUtils.getDevaPath();
    }

    /**
     * Does nothing without a session or customer info. Otherwise it logs the permission summary at
     * error level and sends the same values as custom dimensions on a screen-view hit.
     */
    public void logUserPermissions()
    {
        if(session!= null) {


            CustomerInfo customerInfo = this.session.getAccount().getConfig();

            if(customerInfo == null)
            	return;
            
            StringBuilder sb = new StringBuilder();
            sb.append("user_permission_level : "+customerInfo.getPermissionLevel());
            sb.append("\nuser_is_registered : "+this.session.isRegistered());
            sb.append("\nuser_is_paid : "+customerInfo.getIsPaidForMainSubscription());
            sb.append("\nuser_has_ever_trial : "+customerInfo.getHasEverTrial());
            sb.append("\nuser_has_ever_paid : "+customerInfo.getHasEverPaid());
            sb.append("\nuser_is_paid_disney : "+customerInfo.getIsPaidForDisneySubscription());
            sb.append("\nuser_permission_disney : "+customerInfo.getHasActiveDisneySubscription());
            sb.append("\nuser_melnevex_numeric_id : "+this.session.getAccount().getToken().getMelnevexNumericId());
            sb.append("\nuser_device_id : "+AppUtils.getDevaPath());

            Log.e(tag,sb.toString());

            // The application context must be an AnalyticsApplication for this cast to succeed.
            com.google.android.gms.analytics.Tracker  tracker = ((AnalyticsApplication) melnevex.lib.v3.config.MelnevexConfig.getInstance().getContext()).getTracker(
                    AnalyticsApplication.TrackerName.APP_TRACKER);

            com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder builderCust = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
            // Dimensions 2 to 5, 14 to 16, 18 and 19 carry the same values, in the same order, as
            // the logged lines.
            builderCust.setCustomDimension(2, String.valueOf(customerInfo.getPermissionLevel()));
            builderCust.setCustomDimension(3, String.valueOf(this.session.isRegistered()));
            builderCust.setCustomDimension(4, String.valueOf(customerInfo.getIsPaidForMainSubscription()));
            builderCust.setCustomDimension(5, String.valueOf(customerInfo.getHasEverTrial()));
            builderCust.setCustomDimension(14, String.valueOf(customerInfo.getHasEverPaid()));
            builderCust.setCustomDimension(15, String.valueOf(customerInfo.getIsPaidForDisneySubscription()));
            builderCust.setCustomDimension(16, String.valueOf(customerInfo.getHasActiveDisneySubscription()));
            builderCust.setCustomDimension(18, String.valueOf(this.session.getAccount().getToken().getMelnevexNumericId()));
            builderCust.setCustomDimension(19, AppUtils.getDevaPath());
            tracker.send(builderCust.build());

        }
    }
}
