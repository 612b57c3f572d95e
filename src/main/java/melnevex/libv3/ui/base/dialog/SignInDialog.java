/*
 * Runs the sign-in flow inside a full-screen dialog. The first screen shows a banner pager and the
 * choice of sign-in method, and a ViewSwitcher slides to the email form. Email sign-in goes
 * through attemptSignIn and signInWithEmail to fetchUserSession, which chains the profile,
 * identity and tester requests, then installs the session in UserManager, loads user info, saves
 * the session token and notifies loginListener. Facebook sign-in starts in loginWithFacebook; the
 * caller hands the result back through onFacebookLoginResult, and it then goes through
 * signInWithToken and loginWithFacebookAccount along a parallel chain. A 403 from the server can
 * open the device-limit dialog and the device manager, and deviceLimitReached decides which path
 * is retried. Every request goes through spiceManager, which runs only between onStart and onStop.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.config.Platform;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.AuthenUserInfo;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.BaseRequest;
import melnevex.lib.request.Result;
import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.RequestCallback;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.Session;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.account.GlobalTesterRequest;
import melnevex.lib.ookbeeme.service.account2.ProfileResponse;
import melnevex.lib.ookbeeme.service.account2.SettingsResponse;
import melnevex.lib.ookbeeme.service.account2.ShareInfo;
import melnevex.lib.ookbeeme.service.account2.TokenResponse;
import melnevex.lib.ookbeeme.service.account2.UserIdentityService;
import melnevex.lib.ookbeeme.service.account2.UserPermissionResponse;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.FileUtils;
import melnevex.lib.v3.utils.Utils;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.R;
import melnevex.libv3.callback.ShareListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.fragments.RegisteredDevicesFragment;
import melnevex.libv3.utilities.AppResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInDialog extends Dialog {

    /**
     * Every request in this dialog goes through this manager, including the one made by the static
     * fetchUserInfo helper. It is started in onStart and stopped in onStop, so requests are meant
     * to run only while the dialog is started.
     */
    private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * loadingDialog is reassigned on each email or token sign-in attempt, and every callback in
     * those chains dismisses whichever instance is current. signUpDialog keeps the last
     * RegisterDialog that createSignUpDialog built.
     */
    private Dialog loadingDialog, signUpDialog;

    private AutoCompleteTextView emailField;
    private EditText passwordField;
    private TextView emailSignInButton;
    private TextView facebookLoginButton;
    private TextView websiteLink;
    private TextView helpLink;
    private TextView signUpButton;
    private TextView closeButton;

    private TextView privacyLinkTwo;
    private TextView termsLinkTwo;
    private TextView privacyLinkOne;
    private TextView termsLinkOne;


    private ViewPager bannerPager;

    private ViewSwitcher viewSwitcher;
    private Animation slideInAnimation, slideOutAnimation;
    private FragmentActivity activity;
    private ShareListener loginListener;
    private BaseRequest<AuthenUserInfo> authRequest;

    /**
     * These three pending fields are set together by setPendingCallback. Every successful sign-in
     * path reads them, and when hasPendingCallback is true it forwards pendingAccountId and
     * pendingAccount to loginListener.onShareInfo after onPlatformSelected.
     */
    private ShareInfo pendingAccount;
    private String pendingAccountId;
    private boolean hasPendingCallback = false;
    private LoginResult facebookLoginResult;
    /**
     * Filled from the Graph profile response. It is passed to loginListener.onShareResult only
     * when the device sign-in token reports a connected Facebook account.
     */
    private String facebookEmail;
    /**
     * Gates the Facebook button. loginWithFacebook sets this to false once a login starts, so
     * further taps are ignored until the caller calls setFacebookLoginEnabled(true) again.
     */
    private boolean facebookLoginEnabled = true;
    /**
     * Passed unchanged to every onPlatformSelected call on success.
     */
    private boolean finishOnLogin;

    /**
     * The window animation and the no-title feature are set before initViews. Android requires
     * requestWindowFeature to be called before setContentView, and initViews is where the content
     * is set. The first screen is tracked as soon as the dialog is built.
     */
    public SignInDialog(FragmentActivity activity, ShareListener loginListener, boolean finishOnLogin) {
        super(activity, R.style.sign_in_dialog_theme);
        this.finishOnLogin = finishOnLogin;
        this.activity = activity;
        this.loginListener = loginListener;
        getWindow().getAttributes().windowAnimations = R.style.sign_in_dialog_animation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
        trackScreen(getSignInTrackingName());
    }

    /**
     * The values are read only when a sign-in succeeds, so the caller can set them any time before
     * that point.
     */
    public void setPendingCallback(boolean hasPendingCallback, String accountId, ShareInfo account) {
        this.hasPendingCallback = hasPendingCallback;
        pendingAccountId = accountId;
        pendingAccount = account;
    }

    /**
     * The dialog only starts the Facebook login. The caller must deliver the LoginResult here, and
     * this method then starts the profile lookup and the token sign-in.
     */
    public void onFacebookLoginResult(LoginResult result) {
        facebookLoginResult = result;
        fetchFacebookProfile(result);
    }

    /**
     * Lets the caller re-enable the Facebook button after loginWithFacebook has turned it off.
     */
    public void setFacebookLoginEnabled(boolean enabled) {
        facebookLoginEnabled = enabled;
    }

    private LinearLayout formLayout, optionalLayout;
    private LinearLayout actionLayout;

    /**
     * Wires the views and listeners and sets up the banner pager. preferences must be assigned
     * before the first populateEmailSuggestions call, because that call reads the saved usernames
     * from it.
     */
    private void initViews() {
        // The project layout is chosen only when the project_folder string resource equals
        // StorageManager.folderName; any other value gets the default layout.
        String projectFolder = AppResourceUtils.getStringOrDefault(activity, R.string.project_folder);
        if (projectFolder.equals(StorageManager.folderName)) {
            setContentView(R.layout.dialog_sign_in_project);
        }else {
            setContentView(R.layout.dialog_sign_in);
        }
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Mode 0 is Context.MODE_PRIVATE, so the saved usernames are private to the app.
        preferences = getContext().getSharedPreferences(preferencesName, 0);

        // Set up the login form.
        emailField = (AutoCompleteTextView) findViewById(R.id.email);
        populateEmailSuggestions(emailField);

        passwordField = (EditText) findViewById(R.id.password);
        // Pressing Enter in the password field submits the form. Checking for ACTION_DOWN makes
        // one key press trigger one attempt, not one for the down event and another for the up
        // event.
        passwordField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    attemptSignIn();
                    return true;
                }
                return false;
            }
        });

        helpLink = (TextView) findViewById(R.id.forgot_password);

        formLayout = (LinearLayout) findViewById(R.id.form_layout);
        actionLayout = (LinearLayout) findViewById(R.id.action_layout);

        closeButton = (TextView) findViewById(R.id.close);
        privacyLinkOne = (TextView) findViewById(R.id.privacy_link_one);
        termsLinkOne = (TextView) findViewById(R.id.terms_link_one);
        privacyLinkTwo = (TextView) findViewById(R.id.privacy_link_two);
        termsLinkTwo = (TextView) findViewById(R.id.terms_link_two);
        optionalLayout = (LinearLayout) findViewById(R.id.optional_layout);
        // The show_optional_layout resource decides whether the optional block is shown.
        if (getContext().getResources().getBoolean(R.bool.show_optional_layout)) {
            optionalLayout.setVisibility(View.VISIBLE);
        } else {
            optionalLayout.setVisibility(View.GONE);
        }

        // A static app-wide flag; when it is set, the form and action rows are centred.
        if(com.appconfig.AppConfig.centerLayouts) {
            formLayout.setGravity(Gravity.CENTER);
            actionLayout.setGravity(Gravity.CENTER_VERTICAL);
        }
        Button button = (Button) findViewById(R.id.sign_in);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);

        emailSignInButton = (TextView) findViewById(R.id.email_sign_in);
        facebookLoginButton = (TextView) findViewById(R.id.facebook_login);
        websiteLink = (TextView) findViewById(R.id.website);
        signUpButton = (TextView) findViewById(R.id.sign_up);

        // All buttons and links share one listener, which dispatches on the id of the view that
        // was clicked.
        signUpButton.setOnClickListener(buttonClickListener);
        facebookLoginButton.setOnClickListener(buttonClickListener);
        emailSignInButton.setOnClickListener(buttonClickListener);
        websiteLink.setOnClickListener(buttonClickListener);
        helpLink.setOnClickListener(buttonClickListener);
        button.setOnClickListener(buttonClickListener);
        closeButton.setOnClickListener(buttonClickListener);
        privacyLinkOne.setOnClickListener(buttonClickListener);
        termsLinkOne.setOnClickListener(buttonClickListener);
        privacyLinkTwo.setOnClickListener(buttonClickListener);
        termsLinkTwo.setOnClickListener(buttonClickListener);

        bannerPager = (ViewPager) findViewById(R.id.banner_pager);
        final BannerPagerAdapter adapter = new BannerPagerAdapter();
        bannerPager.setAdapter(adapter);

        // The page count is read once from the adapter and captured by the listener below, so it
        // is 3 with the three banner drawables.
        final int PAGE_COUNT = adapter.getCount();
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Ignores any position outside the captured page count, so the indicator loop
                // never receives an index beyond the dots it draws.
                if (position >= PAGE_COUNT) {
                    return;
                }
                updatePageIndicator(position, PAGE_COUNT);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        bannerPager.addOnPageChangeListener(onPageChangeListener);
        // onPageSelected does not fire for the page shown at start, so the dots are drawn once
        // here with page 0 highlighted.
        updatePageIndicator(0, PAGE_COUNT);
    }

    /**
     * Rebuilds every dot from scratch on each call, with a white filter on the current page and
     * gray on the rest. For example, currentIndex 1 with PAGE_COUNT 3 gives gray, white, gray. All
     * dots share one LayoutParams instance with 10-pixel margins.
     */
    private void updatePageIndicator(int currentIndex, final int PAGE_COUNT) {
        final LinearLayout indicatorLayout = (LinearLayout) findViewById(R.id.page_indicator);
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        indicatorParams.setMargins(10, 10, 10, 10);
        indicatorLayout.removeAllViews();
        for (int i = 0; i < PAGE_COUNT; i++) {
            ImageView indicator = new ImageView(getContext());
            indicator.setImageResource(R.drawable.page_indicator_dot);
            indicator.setLayoutParams(indicatorParams);
            indicatorLayout.addView(indicator);
            if (currentIndex == i) {
                indicator.setColorFilter(Color.WHITE);
            } else {
                indicator.setColorFilter(Color.GRAY);
            }

        }
        indicatorLayout.invalidate();
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // attemptSignIn only starts an asynchronous request, so savedUsername is set here
            // before the success callback reads it in saveRememberedUsername. The suggestion list
            // refreshed on this line still holds only the names saved earlier.
            if (v.getId() == R.id.sign_in) {
                attemptSignIn();
                savedUsername = emailField.getText().toString();
                populateEmailSuggestions(emailField);
            } else if (v.getId() == R.id.cancel) {
                dismissDialog(SignInDialog.this);
            } else if (v.getId() == R.id.forgot_password) {
                dismissDialog(SignInDialog.this);
                Dialog forgotPasswordDialog = new ForgotPasswordDialog(activity);
                forgotPasswordDialog.setCanceledOnTouchOutside(false);
                forgotPasswordDialog.show();
            } else if (v.getId() == emailSignInButton.getId()) {
                trackScreen(getEmailSignInTrackingName());
                slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
                slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
                viewSwitcher.setInAnimation(slideInAnimation);
                viewSwitcher.setOutAnimation(slideOutAnimation);
                // Moves from the choice screen, child 0, to the email form. onBackPressed plays
                // the reverse animation to return.
                viewSwitcher.showNext();
            } else if (v.getId() == facebookLoginButton.getId()) {
                // Taps are ignored while a Facebook login is in progress; see
                // facebookLoginEnabled.
                if(!facebookLoginEnabled) {
                    return;
                }
                loginWithFacebook();
            } else if (v.getId() == websiteLink.getId()) {
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.bookstore.example"));
                getContext().startActivity(browse);
            } else if (v.getId() == signUpButton.getId()) {
                dismissDialog(SignInDialog.this);
                Dialog dialog = createSignUpDialog();
                dialog.show();
            } else if (v.getId() == closeButton.getId()) {
                dismissDialog(SignInDialog.this);
            } else if (v.getId() == privacyLinkOne.getId() || v.getId() == privacyLinkTwo.getId()) {
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.bookstore.example/en/legal_notices.html#privacy"));
                getContext().startActivity(browse);
            } else if (v.getId() == termsLinkOne.getId() || v.getId() == termsLinkTwo.getId()) {
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.bookstore.example/en/legal_notices.html#term_condition"));
                getContext().startActivity(browse);
            }
        }
    };

    /**
     * On the email form, Back slides back to the choice screen and the dialog stays open. On the
     * choice screen, Back reports a cancel only when the current session is not registered, then
     * closes the dialog. Any exception from the session lookup is swallowed so that the dialog
     * still closes.
     */
    @Override
    public void onBackPressed() {

        if (viewSwitcher.getDisplayedChild() != 0) {

            slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
            slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);

            viewSwitcher.setInAnimation(slideInAnimation);
            viewSwitcher.setOutAnimation(slideOutAnimation);

            viewSwitcher.showPrevious();

        } else {
            try {
                if (!UserManager.getInstance().getSession().isRegistered()) {
                    loginListener.onShareCancelled();
                }
            } catch (Exception e) {

            }
            super.onBackPressed();
        }
    }

    /**
     * Touching outside the progress dialog does not close it, but Back still can, because
     * cancelable is left at its default.
     */
    private ProgressDialog createLoadingDialog(String title, String message) {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    /**
     * The dialog is shown only if it is not already showing and the owning activity is not
     * finishing. Showing a dialog for a finishing activity fails because its window token is no
     * longer valid.
     */
    private void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing() && activity != null && !activity.isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Does nothing when the dialog is not showing or the activity is finishing, and swallows any
     * exception from dismiss. Callbacks can therefore call it repeatedly, even after a dialog is
     * already gone.
     */
    private void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        }

    }

    /**
     * usernameKey stores the set of remembered usernames. rememberUsernameKey is only ever written
     * here, always as true.
     */
    final String preferencesName = "SamplePreferences";
    final String usernameKey = "UserName";
    final String rememberUsernameKey = "RememberUsername";
    public SharedPreferences preferences;

    private String savedUsername = "";

    /**
     * Checks only for empty text, so whitespace passes. The entered values are copied into the
     * email and password fields so that the device-limit flow can resend the same credentials
     * later.
     */
    private void attemptSignIn() {
        if (emailField.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), "Please fill out Email", Toast.LENGTH_SHORT).show();
            return;
        }
        if (passwordField.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), "Please fill out Password", Toast.LENGTH_SHORT).show();
            return;
        }
        email = emailField.getText().toString();
        password = passwordField.getText().toString();
        signInWithEmail(email, password, this);

    }

    private String pendingUsername;
    /**
     * Starts token sign-in and leaves the loading dialog showing. On success, fetchUserSession
     * continues the chain and later dismisses it. The dialog parameter is not read.
     */
    private void signInWithEmail(final String username, String password, final Dialog dialog) {
        loadingDialog = createLoadingDialog("Loading", "Please Wait");
        showDialog(loadingDialog);

        final Session<ApiClient> session = UserManager.getInstance().getSession();

        ApiClient apiClient = session.getData();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest postRequest = apiClient.getAccountService().createDevaAuthRequest(username, password, StorageManager.appName, Utils.getDeviceName(), MelnevexConfig.getInstance().getAppcode());
        spiceManager.execute(postRequest, new RequestCallback<TokenResponse>() {
            @Override
            public void onRequestFail(ServiceError error) {
                dismissDialog(loadingDialog);

                // A 403 resets deviceLimitReached to false so that a device-limit retry takes the
                // email path. Only the MaximumDeviceLimitReached reason opens the limit dialog;
                // any other 403 just shows the server message. A 503 is dropped without a message.
                if (error.getCode() == 403) {
                    deviceLimitReached = false;
                    if (error.getReason().equalsIgnoreCase("MaximumDeviceLimitReached")) {
                        showDeviceLimitDialog(error.getMessage());
                    } else {
                        Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else if (error.getCode() != 503) {
                    Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestSuccess(TokenResponse tokenResponse) {
                fetchUserSession(tokenResponse, session, username);
                saveRememberedUsername();
                populateEmailSuggestions(emailField);
                passwordField.setText("");
            }
        });
    }

    // true when the device limit was reached during token sign-in, false during email sign-in
    private boolean deviceLimitReached;
    private String email, password;
    /**
     * Uses the website auth request rather than the one in signInWithEmail, shows no progress, and
     * passes both outcomes straight to the given callback. In the shown code, its caller is the
     * device-limit dialog on the email path.
     */
    public void requestSignIn(String email, String password, final RequestCallback<TokenResponse> callback) {
        Session<ApiClient> session = UserManager.getInstance().getSession();
        ApiClient apiClient = session.getData();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest postRequest = apiClient.getAccountService().createWebsiteAuthRequest(email, password, Utils.getDeviceName(), MelnevexConfig.getInstance().getAppcode());
        spiceManager.execute(postRequest, new RequestCallback<TokenResponse>() {
            @Override
            public void onRequestFail(ServiceError error) {
                callback.onRequestFail(error);
            }

            @Override
            public void onRequestSuccess(TokenResponse tokenResponse) {
                callback.onRequestSuccess(tokenResponse);
            }
        });
    }

    /**
     * Opens the registered-devices screen for the user in the token. When it closes with success,
     * it retries the sign-in that hit the limit: email sign-in with the saved credentials, which
     * are also put back into the fields, or token sign-in with pendingUsername. When it closes
     * without success, nothing happens.
     */
    private void showDeviceManageDialog(TokenResponse tokenResponse) {
        RegisteredDevicesFragment deviceFragment = RegisteredDevicesFragment.newInstance(true);
        deviceFragment.setUser(tokenResponse.getData());
        deviceFragment.setDismissListener(new RegisteredDevicesFragment.DismissListener() {
            @Override
            public void onDismissed(boolean success) {
                if (success) {
                    if (!deviceLimitReached) {
                        emailField.setText(email);
                        passwordField.setText(password);
                        signInWithEmail(email, password, SignInDialog.this);
                    } else {
                        signInWithToken(pendingUsername);
                    }
                }
            }
        });
        deviceFragment.show(activity.getSupportFragmentManager(), "device_manage_from_signin");
    }

    /**
     * Asks the user whether to manage devices. Its resources come from the static
     * FragmentTabs.activity, so that activity must already be set when a 403 arrives.
     */
    private void showDeviceLimitDialog(String message) {
        Resources resources = FragmentTabs.activity.getResources();
        String canceledText = resources.getString(R.string.cancel);
        String acceptText = resources.getString(R.string.accept);
        String title  = resources.getString(R.string.device_limit_title);

        DialogHelper.showAlertDialog(activity, true, title, message, acceptText, canceledText, true, false, new DialogHelper.PositiveClickListener() {
            @Override
            public void clickPositive() {
                // The two branches fetch a token in different ways, and both feed
                // deviceLimitCallback, which opens the device manager with that token.
                if (!deviceLimitReached) {
                    requestSignIn(email, password, deviceLimitCallback);
                }else {
                    // The token path repeats the device sign-in with the token that was saved in
                    // pendingUsername.
                    ApiClient apiClient = UserManager.getInstance().getSession().getData();
                    com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest postRequest = apiClient.getAccountService().requestDeviceSignIn(
                            pendingUsername,
                            getContext().getResources().getString(R.string.device_sign_in_key),
                            Utils.getDeviceName(),
                            StorageManager.folderName,
                            true
                    );
                    spiceManager.execute(postRequest, deviceLimitCallback);
                }
            }
        }, null);
    }

    /**
     * Shared by both device-limit branches. A failure with no error or no message is dropped;
     * otherwise the message is shown.
     */
    private RequestCallback<TokenResponse> deviceLimitCallback = new RequestCallback<TokenResponse>() {
        @Override
        public void onRequestFail(ServiceError error) {
            if (error == null || error.getMessage() == null) {
                return;
            }
            Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(TokenResponse tokenResponse) {
            showDeviceManageDialog(tokenResponse);
        }
    };

    private void signInWithAuthenUser(String username, String password, final Dialog dialog) {
        final Dialog progressDialog = createLoadingDialog("Loading", "Please Wait");
        showDialog(progressDialog);

        authRequest = AppSession.getInstance().authenticate(username, password);
        authRequest.setCallback(new melnevex.lib.request.RequestCallback<AuthenUserInfo>() {
            @Override
            public void onResult(Result<AuthenUserInfo> result) {
                dismissDialog(progressDialog);
                if (result.isSuccess()) {
                    if (result.getData().IsSuccess()) {
                        dismissDialog(SignInDialog.this);

                        StorageManager.setUseExternal(true);
                        boolean isUserTest = result.getData().isUserTest();
                        AppSession.getInstance().openStorage(username, result.getData().isUserTest());
                        // stored as "<username>|||<isUserTest>"
                        String token = username + "|||" + isUserTest;
                        saveUserFile(token.getBytes());
                        loginListener.onPlatformSelected(Platform.Melnevex, finishOnLogin);
                        if (hasPendingCallback) {
                            loginListener.onShareInfo(pendingAccountId, pendingAccount);
                        }
                    } else if (result.getData().getMessage().equals("Invalid Username or Password")) {
                        String text = getContext().getString(R.string.invalid_username_or_password);
                        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), result.getData().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (result.getData() != null) {
                        if (result.getData().getMessage().equals("Invalid Username or Password")) {
                            String text = getContext().getString(R.string.invalid_username_or_password);
                            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), result.getData().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onCancelled() {

            }
        });
        authRequest.execute2(getContext());
    }

    private void saveTokenFile(byte[] token) {
        File myFile = new File(StorageManager.getPrimaryAppDir(), "token.txt");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myFile);
            try {
                fos.write(token);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The spice manager is bound to the dialog's visible lifetime. onStop stops it before calling
     * super, in the reverse order of onStart.
     */
    @Override
    protected void onStart() {
        super.onStart();
        spiceManager.start(getContext());
    }

    @Override
    protected void onStop() {
        spiceManager.stop();
        super.onStop();
    }

    /**
     * The new dialog also cannot be closed by touching outside it.
     */
    private Dialog createSignUpDialog() {
        signUpDialog = new RegisterDialog(activity, loginListener);
        signUpDialog.setCanceledOnTouchOutside(false);
        return signUpDialog;
    }

    private void saveUserFile(byte[] token) {
        File myFile = new File(StorageManager.getPrimaryAppDir(), "user.txt");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myFile);
            try {
                fos.write(token);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routing the names through a HashSet removes duplicates, so the order of the suggestions is
     * not defined.
     */
    private void populateEmailSuggestions(AutoCompleteTextView emailEditText) {
        Set<String> emails = new HashSet<>();
        emails.addAll(getRememberedUsernames());
        ArrayList<String> emailAddressCollection = new ArrayList<>(emails);

        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(
                        getContext(),
                        R.layout.item_email_suggestion,
                        emailAddressCollection);

        emailEditText.setAdapter(adapter);
    }

    /**
     * getRememberedUsernames returns a copy, so the set can be changed here and stored as a new
     * instance. Repeated saves of the same name leave a single entry.
     */
    public void saveRememberedUsername() {
        Set<String> usernameSets = getRememberedUsernames();
        usernameSets.add(savedUsername);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(usernameKey, usernameSets);
        editor.putBoolean(rememberUsernameKey, true);
        editor.apply();
    }

    /**
     * Returns an empty set when nothing has been saved yet, and always returns a fresh copy of the
     * stored set.
     */
    public Set<String> getRememberedUsernames() {
        return new HashSet<>(preferences.getStringSet(usernameKey, new HashSet<String>()));
    }

    /**
     * Stops with a toast when there is no network. Otherwise it disables the Facebook button and
     * asks LoginManager for read permissions. The result comes back through the activity and must
     * be passed to onFacebookLoginResult.
     */
    private void loginWithFacebook() {
        if (!Utils.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(), "please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }

        facebookLoginEnabled = false;

        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends", "email"));
    }

    private void buildFacebookPermissions() {
        if (!Utils.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(), "please check your internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> permissions = new ArrayList<>();
        permissions.add("email");
        permissions.add("user_friends");
        permissions.add("public_profile");
    }

    /**
     * Requests the Graph "me" profile with the given access token and shows a loading dialog while
     * it runs. A profile without an email raises JSONException, which shows a toast and closes the
     * sign-in dialog. A null object only dismisses the loader. If the sign-in dialog has already
     * closed, the flow stops after the email is stored.
     */
    private void fetchFacebookProfile(LoginResult result) {
        final ProgressDialog dialog = createLoadingDialog("Loading", "Please Wait");
        showDialog(dialog);
        GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                dismissDialog(dialog);
                if (object != null) {
                    try {
                        facebookEmail = object.getString("email");
                        if (!isShowing()) {
                            return;
                        }
                        // The Facebook access token string is what the server's device sign-in
                        // receives.
                        signInWithToken(result.getAccessToken().getToken());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "can't access email", Toast.LENGTH_SHORT).show();
                        dismissDialog(SignInDialog.this);
                    }

                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * In the shown code, only fetchUserSession triggers this callback, by calling onRequestSuccess
     * once the whole session chain has finished.
     */
    private RequestCallback<TokenResponse> emailSignInCallback = new RequestCallback<TokenResponse>() {
        @Override
        public void onRequestFail(ServiceError error) {
            dismissDialog(loadingDialog);

            if (error.getCode() == 401) {
                Toast.makeText(getContext(), "UnAuthorize", Toast.LENGTH_LONG).show();
            } else if (error.getCode() == 403) {
                Toast.makeText(getContext(), "Invalid User", Toast.LENGTH_LONG).show();
            } else if (error.getCode() != 503) {
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRequestSuccess(TokenResponse tokenResponse) {
            onSignInSuccess(tokenResponse);
        }

        // Dismisses both dialogs and then reports the Melnevex platform. The pending share is
        // forwarded only after onPlatformSelected.
        public void onSignInSuccess(TokenResponse tokenResponse) {
            dismissDialog(SignInDialog.this);
            dismissDialog(loadingDialog);

            loginListener.onPlatformSelected(Platform.Melnevex, finishOnLogin);
            if (hasPendingCallback) {
                loginListener.onShareInfo(pendingAccountId, pendingAccount);
            }
        }
    };

    /**
     * Sets the signed-in session's UserProfile (user and melnevex ids, buying settings) from the
     * user API's userInfo, then runs next; the screens read those ids from the session's profile.
     */
    static void fetchUserInfo(final android.content.Context context, ErrorHandlingSpiceManager spiceManager, final Runnable next) {
        // The account is read from the current session, so the caller must install the user with
        // UserManager.setUser before calling this method.
        final UserSession account = UserManager.getInstance().getSession().getAccount();
        spiceManager.execute(UserManager.getInstance().getRestClient().getAuthService().getUserInfo(account.getToken(), account.getUsername()),
                new RequestCallback<SettingsResponse>() {
                    @Override
                    public void onRequestFail(ServiceError error) {
                        Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onRequestSuccess(SettingsResponse response) {
                        account.setProfile(response.getData());
                        next.run();
                    }
                });
    }

    /**
     * Chains four requests, each started from the previous one's success: profile, identity, the
     * tester checks and user info. Any failure dismisses loadingDialog and ends the chain. A 503
     * on the profile step ends it without a toast.
     */
    private void fetchUserSession(final TokenResponse tokenResponse, Session<ApiClient> session, final String username) {
        ApiClient apiClient = session.getData();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest profileRequest = apiClient.getAccountService().createProfileRequest(tokenResponse.getData());
        spiceManager.execute(profileRequest, new RequestCallback<ProfileResponse>() {
            @Override
            public void onRequestFail(ServiceError error) {
                dismissDialog(loadingDialog);
                if (error.getCode() != 503) {
                    Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestSuccess(final ProfileResponse profileResponse) {
                fetchIdentity(tokenResponse, profileResponse, new RequestCallback<UserIdentityService>() {
                    @Override
                    public void onRequestFail(ServiceError error) {
                        DialogUtils.showToast(activity, error.getMessage(), Toast.LENGTH_LONG);
                        dismissDialog(loadingDialog);
                    }

                    @Override
                    public void onRequestSuccess(UserIdentityService userIdentityService) {
                        // The user id must be on the token data before checkUserTestStatus runs,
                        // because that method reads getUserId for both of its requests.
                        tokenResponse.getData().setUserId(userIdentityService.getData().getUserId());
                        checkUserTestStatus(tokenResponse, new RequestCallback<UserPermissionResponse>() {
                            @Override
                            public void onRequestFail(ServiceError error) {
                                dismissDialog(loadingDialog);
                            }

                            @Override
                            public void onRequestSuccess(UserPermissionResponse permissionResponse) {
                                dismissDialog(loadingDialog);
                                // The token is flagged only for test users.
                                if (permissionResponse.getData().getTestUser()) {
                                    tokenResponse.getData().markFlagged();
                                }

                                // setUser must run before fetchUserInfo, which reads the account
                                // from the current session. The session token is flagged
                                // unconditionally afterwards.
                                UserManager.getInstance().setUser(new UserSession(username), tokenResponse.getData(), true, false);
                                UserManager.getInstance().getSession().getAccount().getToken().markFlagged();
                                UserManager.getInstance().getSession().getAccount().setProfileDetail(profileResponse.getData());
                                // The session is written to disk only after user info arrives, and
                                // the listener is notified only after that.
                                fetchUserInfo(getContext(), spiceManager, new Runnable() {
                                    @Override
                                    public void run() {
                                        saveSessionToken();
                                        emailSignInCallback.onRequestSuccess(tokenResponse);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The token is kept in pendingUsername so that the device-limit flow can repeat this request.
     * A 401 dismisses the loader without a message. A 403 sets deviceLimitReached so that the
     * retry returns here. Code 991 gets its own string resource, and every other failure shows a
     * generic message.
     */
    private void signInWithToken(String token) {
        pendingUsername = token;
        loadingDialog = createLoadingDialog("Loading", "Signin....");
        showDialog(loadingDialog);
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest createDeviceTokenRequest = UserManager.getInstance().getSession().getData().getAccountService().requestDeviceSignIn(
                token,
                AppResourceUtils.getStringOrDefault(activity, R.string.device_sign_in_key),
                Utils.getDeviceName(),
                StorageManager.folderName,
                true
        );
        spiceManager.execute(createDeviceTokenRequest, new RequestCallback<TokenResponse>() {
            @Override
            public void onRequestFail(ServiceError error) {
                dismissDialog(loadingDialog);
                if (error.getCode() == 401) {

                } else if (error.getCode() == 403) {
                    deviceLimitReached = true;
                    showDeviceLimitDialog(error.getMessage());

                } else {
                    String message = "Error";
                    if (error.getCode() == 991) {
                        message = activity.getResources().getString(R.string.error_code_991);
                    }
                    DialogUtils.showToast(activity, message, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onRequestSuccess(TokenResponse tokenResponse) {
                // onShareResult receives the email taken from the Graph profile, and it is sent
                // only when the server reports the Facebook account as connected.
                if (tokenResponse.getData().isFacebookConnected()) {
                    loginListener.onShareResult(facebookEmail, "Facebook");
                }
                loginWithFacebookAccount(tokenResponse);
            }
        });
    }

    /**
     * Serialises the current session account to JSON in token.ob in the app's files directory,
     * replacing any earlier copy.
     */
    private void saveSessionToken() {
        FileUtils.writeFile(new File(getContext().getFilesDir(), "token.ob"), UserManager.getInstance().getSession().getAccount().toJson().toString().getBytes());
    }

    /**
     * Requests the identity of the user behind the token.
     */
    private void fetchIdentity(TokenResponse authResponse, ProfileResponse profileResponse, RequestCallback<UserIdentityService> callback) {
        // Only the access token of the sign-in response is sent.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest getRequest = UserManager.getInstance().getRestClient().getAuthService().authorizeAccessToken(authResponse.getData().getAccessToken());
        spiceManager.execute(getRequest, callback);
    }

    /**
     * To check user's status for user testing.
     */
    private void checkUserTestStatus(final TokenResponse authResponse, final RequestCallback<UserPermissionResponse> callback) {
        long userProfileId = authResponse.getData().getUserId();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest getRequest = UserManager.getInstance().getRestClient().getAccountService().createGlobalTesterRequest("" + userProfileId, MelnevexConfig.getInstance().getAppcode(), authResponse.getData());
        spiceManager.execute(getRequest, new RequestCallback<GlobalTesterRequest>() {
            @Override
            public void onRequestFail(ServiceError error) {
                callback.onRequestFail(error);
            }

            @Override
            public void onRequestSuccess(GlobalTesterRequest globalTesterRequest) {
                if (globalTesterRequest.getData().getGlobalTester()) {
                    authResponse.getData().setGlobalTest(true);
                }

                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest getRequest = UserManager.getInstance().getRestClient()
                        .getLibraryService()
                        .requestCheckIsUserTest("" + authResponse.getData().getUserId(), MelnevexConfig.getInstance().getAppcode(), authResponse.getData().getAccessToken());
                spiceManager.execute(getRequest, callback);
            }
        });
    }


    /**
     * Follows the same chain as fetchUserSession after a Facebook token. The session username is
     * the profile's email address, Platform.Facebook is reported, and the sign-in dialog is
     * dismissed last. A failed profile request only dismisses the loader, and an unsuccessful
     * profile response shows its error without saving a session.
     */
    private void loginWithFacebookAccount(final TokenResponse tokenResponse) {
        ApiClient apiClient = UserManager.getInstance().getSession().getData();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest profileRequest = apiClient.getAccountService().createProfileRequest(tokenResponse.getData());
        spiceManager.execute(profileRequest, new com.octo.android.robospice.request.listener.RequestListener<ProfileResponse>() {
            @Override
            public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException exception) {
                dismissDialog(loadingDialog);
            }

            @Override
            public void onRequestSuccess(final ProfileResponse profileResponse) {
                fetchIdentity(tokenResponse, profileResponse, new RequestCallback<UserIdentityService>() {
                    @Override
                    public void onRequestFail(ServiceError error) {
                        // Code 991 gets its own string resource; any other identity failure shows
                        // a generic message.
                        String message = "Error";
                        if (error.getCode() == 991) {
                            message = activity.getResources().getString(R.string.error_code_991);
                        }
                        DialogUtils.showToast(activity, message, Toast.LENGTH_LONG);
                        dismissDialog(loadingDialog);
                    }

                    @Override
                    public void onRequestSuccess(UserIdentityService userIdentityService) {
                        tokenResponse.getData().setUserId(userIdentityService.getData().getUserId());
                        checkUserTestStatus(tokenResponse, new RequestCallback<UserPermissionResponse>() {
                            @Override
                            public void onRequestFail(ServiceError error) {
                                dismissDialog(loadingDialog);
                            }

                            @Override
                            public void onRequestSuccess(UserPermissionResponse permissionResponse) {
                                dismissDialog(loadingDialog);
                                UserSession userSession = new UserSession(profileResponse.getData().getEmailAddress());
                                UserManager.getInstance().setUser(userSession, tokenResponse.getData(), true, false);
                                UserManager.getInstance().getSession().getAccount().getToken().markFlagged();
                                if (profileResponse.isSuccess()) {
                                    UserManager.getInstance().getSession().getAccount().setProfileDetail(profileResponse.getData());
                                    fetchUserInfo(getContext(), spiceManager, new Runnable() {
                                        @Override
                                        public void run() {
                                            saveSessionToken();
                                            loginListener.onPlatformSelected(Platform.Facebook, finishOnLogin);
                                            if (hasPendingCallback) {
                                                loginListener.onShareInfo(pendingAccountId, pendingAccount);
                                            }
                                            dismissDialog(SignInDialog.this);
                                        }
                                    });
                                } else {
                                    Toast.makeText(getContext(), profileResponse.getError().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Casts the application to AnalyticsApplication, so the host app's Application class must be
     * that type or the cast throws.
     */
    private void trackScreen(String screen) {
        AnalyticsApplication application = (AnalyticsApplication) activity.getApplication();
        com.google.android.gms.analytics.Tracker t = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        t.setScreenName(screen);
        t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    private String getSignInTrackingName() {
        return "sign-in";
    }

    private String getEmailSignInTrackingName() {
        return "sign-in-bookstore";
    }

    /**
     * Serves three fixed banner drawables and builds a new full-size ImageView for each page. That
     * view is both added to the container and returned as the page key.
     */
    private class BannerPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        int[] bannerImages = new int[]{
                R.drawable.banner_one,
                R.drawable.banner_two,
                R.drawable.banner_three
        };

        @Override
        public int getCount() {
            return bannerImages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(bannerImages[position]);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem returned for this page.
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // Identity comparison is correct here because each page key is the view itself.
            return v == o;
        }
    }
}
