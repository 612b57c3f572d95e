/*
 * Shows the signed-in user's profile either as a full-screen dialog or as a view inside a parent
 * fragment. From it the user can close it, start sign-in, open the change-password or
 * profile-settings screens, and link or unlink a SkillLane account. onCreateView wraps the
 * inflated layout in a container, then setupView binds views, paints the current session state and
 * wires the click listeners; if the session is registered but has no profile detail yet, it also
 * requests that detail. All network calls go through one request manager, started in onStart and
 * stopped in onStop. SkillLane linking is a chain: the connect request returns a URL, a web view
 * activity runs, and onActivityResult confirms with the returned token and then refreshes the
 * status.
 */
package melnevex.libv3.ui.base.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appconfig.AppConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.widget.LoginButton;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.util.Observable;

import melnevex.lib.ImageCacheManager;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.request.AppSession;
import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.RequestCallback;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.Session;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.account2.ProfileDetailInfo;
import melnevex.lib.ookbeeme.service.account2.ProfileResponse;
import melnevex.lib.ui.SkillLaneConnectWebViewActivity;
import melnevex.lib.ui.list.CircleTransform;
import melnevex.lib.v3.ui.listener.UserProfileListenner;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.lib.v3.utils.FileUtils;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.servicev4.profile.DefaultValueSkillLaneRequestResultServiceV4;
import melnevex.libv3.servicev4.profile.ProfileSkillLaneRequestResultServiceV4;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.fragments.CompletionCallback;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.utilities.AppResourceUtils;
import melnevex.libv3.utilities.LibraryDownloadUtils;

/**
 * The constructor takes arguments, which fragments normally must not have; this annotation turns
 * off that lint check.
 */
@SuppressLint("ValidFragment")
public class UserProfileDialog extends AnalyticsFragment {

	private final String logTag = "UserProfileDialog ";
	/**
	 * Also the back-stack name for both child transactions opened from the profile tab and the
	 * settings button.
	 */
	public static final String DIALOG_FRAGMENT_TAG = "USER_PROFILE_DIALOG_FRAGMENT_TAG";

	// pending action state
	private enum PendingAction {
		NONE, POST_STATUS_UPDATE
	}

	private static final String PENDING_ACTION_KEY = "melnevex.libv3.ui.base.dialog.FacebookShareDialog:PendingAction";

	// Activity Object
	private Activity activity;

	// Tab Callback
	private TabCallbacks profileActionListener;

	// Facebook login button
	private LoginButton facebookLoginButton;

	// view elements in dialog
	private View contentView;
	private FrameLayout contentContainer;
	private TextView nameText; // name under profile
	private TextView userNameText; // name in profile
	private TextView infoText;
	private ImageView closeButton;
	private ImageView settingsButton;
	private FrameLayout profileTab;
	private FrameLayout actionButton;
	private ImageView avatarImage;
	private TextView messageText;
	/**
	 * When true, the view sits inside a parent fragment. No dialog window is set up, the close
	 * button is hidden, the action button reports through resultListener instead of dismissing,
	 * and the SkillLane web view is started through the parent fragment.
	 */
	private boolean embedded;
	/**
	 * Holds the settings fragment most recently opened from the settings button.
	 */
	private Fragment currentFragment;

	/**
	 * Created lazily on the first showLoading call.
	 */
	private MessageDialogHelper loadingDialog;

	private PendingAction pendingAction = PendingAction.NONE;

	private boolean childFragmentSet = false;

	/**
	 * Receives every onActivityResult call that reaches this fragment, whatever its request code.
	 */
	private Fragment childFragment;

	private CompletionCallback resultListener;

    //Request Object for each Async Process.
    private ErrorHandlingSpiceManager requestManager = new ErrorHandlingSpiceManager(
            JacksonSpringAndroidSpiceService.class);

    /**
     * Marks SkillLane web view results; onActivityResult confirms the link only for this code.
     */
    private final int requestCode = 88;

    //--------------------------View----------------------------//
    private TextView skillLaneStatusText;
    /**
     * Exactly one of the two SkillLane buttons is visible at a time, chosen by
     * updateSkillLaneButtons from the saved connection state.
     */
    private View connectButton;
    private View disconnectButton;


    /**
     * The activity passed here, not getActivity(), supplies the context for the container view,
     * toasts, Glide and the files directory used to save the session.
     */
    public UserProfileDialog(Activity activity, TabCallbacks profileActionListener,
			boolean embedded) {
		super();
		this.activity = activity;
		this.profileActionListener = profileActionListener;
		this.embedded = embedded;
	}

	/**
	 * Once set, the fragment gets a copy of every activity result delivered to this one.
	 */
	public void setChildFragment(Fragment fragment) {
		this.childFragmentSet = true;
		this.childFragment = fragment;
	}

	@Override
	protected void restoreCore() {

	}

	/**
	 * Pairs with shouldStop in onStop, so the request manager runs only between start and stop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		sendGoogleAnalytics();
        requestManager.start(activity);
	}

	/**
	 * If valueOf gets a string that names no constant, it throws, so the bundle must hold a name
	 * written by onSaveInstanceState. On screens that are not large, the frameless style uses the
	 * platform Dialog theme below API 11 and Holo Light otherwise.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set dialog's theme
		if (savedInstanceState != null) {
			pendingAction = PendingAction.valueOf(savedInstanceState
					.getString(PENDING_ACTION_KEY));
		}
		if (!AppConfig.largeScreen) {
			if (Build.VERSION.SDK_INT < 11) {
				setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
			} else {
				setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
			}
		}
	}

	/**
	 * For a standalone dialog, the no-title feature must be requested before any content is set,
	 * which is why the window is set up first. Non-large screens also stretch the window to fill
	 * the parent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		if (!embedded) {
			// Set Dialog Animation
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;

			if (!AppConfig.largeScreen) {
				getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
			}
		}

		// contentView
		contentContainer = new FrameLayout(activity);
		// The fixed id lets child fragment transactions replace this container's content with the
		// change-password or settings screen.
		contentContainer.setId(R.id.userProfileContainer);

		contentView = inflater.inflate(R.layout.userProfileDialog, null);
		// A clickable root takes the touches on empty areas of the profile view, so they do not
		// pass to views underneath.
		contentView.setClickable(true);
		contentContainer.addView(contentView);

		// setup here
		setupView();

		// The wrapper is returned rather than the inflated view, so the child fragments replace
		// the whole profile layout.
		return contentContainer;
	}

	/**
	 * Order matters: views must be bound before updateProfileUi and the listeners use them. The
	 * screen is painted from the cached session before the profile request goes out.
	 */
	private void setupView() {

		bindViews();

		updateProfileUi();

		setupClickListeners();

		// load user profile
		fetchUserProfile();
	}

	/**
	 * Fetch user profile detail when it is not loaded yet
	 * 
	 * @return true if a request was started
	 */
	private boolean fetchUserProfile() {

		// check for existence of user profile
		Session<ApiClient> session = UserManager.getInstance().getSession();
		// A guest session has no token to ask with, so no request is made.
		if (!session.isRegistered())
			return false;

		UserSession user = session.getAccount();
		// Detail that is already loaded is reused; the profile is fetched at most once per session
		// account.
		if (user.getProfileDetail() != null)
			return false;

		// request for user profile
		SpringAndroidSpiceRequest req = UserManager.getInstance().getSession().getData().getAccountService()
				.createProfileRequest(user.getToken());

        // The anonymous callback captures user, so the result is written into the account that was
        // current when the request was made.
        requestManager.execute(req, new RequestCallback() {

			// handle result
			@Override
			public void onRequestSuccess(Object responseObject) {
				handleProfileResponse((ProfileResponse) responseObject);
			}

			// display error message here
			@Override
			public void onRequestFail(ServiceError error) {
				// Prefers the error message; falls back to toString, and shows no toast for a null
				// error.
				if (error != null) {
					if (error.getMessage() != null) {
						Toast.makeText(activity,
                                error.getMessage(),
								Toast.LENGTH_LONG).show();
					} else if (error.toString() != null) {
						Toast.makeText(activity,
                                error.toString(),
								Toast.LENGTH_LONG).show();
					}
				}

				// Repaints from the unchanged session so the screen still shows the username and
				// default avatar.
				updateProfileUi();
			}

			// With data, the detail is stored on the account and the whole account JSON is written
			// to token.ob in the app files directory, so the profile is kept on disk. A response
			// without data closes the dialog instead.
			public void handleProfileResponse(ProfileResponse res) {
				// new personal access token
				if (res != null && res.getData() != null) {
					user.setProfileDetail(res.getData());

					// save user into file
					File file = new File(activity.getFilesDir(),
							"token.ob");
					FileUtils.writeFile(file, UserManager.getInstance()
							.getSession().getAccount().toJson().toString().getBytes());

					// update profile
					updateProfileUi();

				} else {
					dismiss();
				}
			}
		});
        return true;
	}

	/**
	 * Reset pending action into NONE
	 */
	private void resetPendingAction() {
		pendingAction = PendingAction.NONE;
	}

	/**
	 * Update profile user interface
	 */
	private void updateProfileUi() {

		// get user session
		Session<ApiClient> session = UserManager.getInstance().getSession();
		// Read again on each repaint so the latest account and profile detail are shown.
		UserSession user = getCurrentUser();

		// login user
		if (session.isRegistered()) {
			// show user info
			showProfileState();

			// Without detail, nameText keeps whatever text the layout gave it.
			if (user.getProfileDetail() != null) {
				nameText.setText(user.getProfileDetail().getEmailAddress());
			}

			String picture;
			String name;
			// With detail, the full name and image URL are shown and settings is visible. Without
			// it, the username is shown with no picture and settings is hidden, overriding the
			// VISIBLE set by showProfileState just above.
			if (user.getProfileDetail() != null) {
				ProfileDetailInfo detail = user.getProfileDetail();
				picture = detail.getProfileImageUrl();
				name = detail.getFullName();
				settingsButton.setVisibility(View.VISIBLE);

			} else {
				settingsButton.setVisibility(View.GONE);
				name = user.getUsername();
				picture = "";
			}

			userNameText.setText(name);

			// Only the empty string chosen above gives the default drawable directly. Any other
			// value, null included, goes to Glide, with the same drawable as placeholder. Example:
			// before the profile loads, picture is "", so the default avatar is shown.
			if (picture != null && picture.isEmpty()) {
				avatarImage
						.setImageResource(R.drawable.defaultAvatar);
			} else {
				// skipMemoryCache bypasses Glide's memory cache, and CircleTransform crops the
				// avatar into a circle.
				Glide.with(activity)
						.load(picture).skipMemoryCache(true)
						.transform(new BitmapTransformation[]{new CircleTransform(getActivity())})
						.placeholder(R.drawable.defaultAvatar)
						.into(avatarImage);
			}

            //Set SkillLane Status if flag is active.
            if(FragmentTabs.skillLaneEnabled){
                //Update SkilLane Buttons.
                updateSkillLaneButtons();
                //Refresh SkillLane Connection
                refreshSkillLaneStatus();
            }


		}
		// no profile
		else {
			// Guests see the not-logged-in message, and both settings and the profile tab are
			// hidden.
			showNoProfileState();
		}
	}

    /**
     * Asks the service whether this account is linked, saves the flag and email in
     * ApplicationSetting, then redraws the buttons from the saved values. Success and failure both
     * call showLoading(false), which closes the loading dialog opened by confirmConnectSkillLane.
     */
    private void refreshSkillLaneStatus() {
        int accountId = getCurrentUser().getToken().getMelnevexNumericId();
        SpringAndroidSpiceRequest spiceRequest = ObServiceContext
                .getInstance().requestCheckSkillLaneConnected(accountId,
                        getCurrentUser().getToken().getAccessToken());

        requestManager.execute(spiceRequest,
                new RequestListener() {

                    // handle result
                    @Override
                    public void onRequestSuccess(Object response) {
                        handleSkillLaneStatus((ProfileSkillLaneRequestResultServiceV4) response);
                    }

                    @Override
                    public void onRequestFailure(SpiceException exception) {
                        // hide progress
                        showLoading(false);
                    }

                    public void handleSkillLaneStatus(ProfileSkillLaneRequestResultServiceV4 res) {
                        // hide progress
                        showLoading(false);
                        if (res != null && res.getData() != null) {
                            boolean isConnected = res.getData()
                                    .isConnected();
                            String email = res.getData()
                                    .getEmail();
                            // A null or empty email is saved as "", which updateSkillLaneButtons
                            // treats as having no email.
                            if (TextUtils.isEmpty(email))
                                email = "";

                            //Save SkillLaneStatus into device.
                            ApplicationSetting.setSkillLaneConnected(getActivity(), isConnected, email);

                            //Update Button
                            updateSkillLaneButtons();
                        }
                    }
                });
    }

    private UserSession getCurrentUser() {
        return UserManager
                .getInstance().getSession().getAccount();
    }

    /**
     * Reads state only from ApplicationSetting, so the buttons show the last saved status before
     * any status request returns. One listener serves both buttons by checking the clicked view's
     * id, and the hidden button's listener is cleared.
     */
    private void updateSkillLaneButtons() {
        View.OnClickListener connectSkillLaneClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == connectButton.getId())
                    connectSkillLane();
                else if(v.getId() == disconnectButton.getId())
                    disconnectSkillLane();
            }
        };

        if(ApplicationSetting.isSkillLaneConnected(getActivity())){
            String email = ApplicationSetting.getSkillLaneConnectedEmail(getActivity());
            // Connected with no saved email still shows the not-connected text, but with the
            // disconnect button.
            if(!TextUtils.isEmpty(email))
                skillLaneStatusText.setText(email);
            else
                skillLaneStatusText.setText(getString(R.string.skillLaneNotConnected));

            disconnectButton.setVisibility(View.VISIBLE);
            connectButton.setVisibility(View.GONE);

            disconnectButton.setOnClickListener(connectSkillLaneClickListener);
            connectButton.setOnClickListener(null);

        }else {
            skillLaneStatusText.setText(getString(R.string.skillLaneNotConnected));

            disconnectButton.setVisibility(View.GONE);
            connectButton.setVisibility(View.VISIBLE);

            disconnectButton.setOnClickListener(null);
            connectButton.setOnClickListener(connectSkillLaneClickListener);
        }
    }

    /**
     * The service answers with a string value parsed by Boolean.parseBoolean, so only "true" in
     * any case counts as success. Example: "false", "1" or null all show the error toast. On
     * success the saved state is cleared, the buttons redrawn and the library refreshed.
     */
    private void disconnectSkillLane() {
        showLoading(true);
        //Do Disconnect
        int accountId = getCurrentUser().getToken().getMelnevexNumericId();
        SpringAndroidSpiceRequest spiceRequest = ObServiceContext
                .getInstance().requestDisconnectSkillLane(accountId,
                        getCurrentUser().getToken().getAccessToken());

        requestManager.execute(spiceRequest,
                new RequestListener() {

                    // handle result
                    @Override
                    public void onRequestSuccess(Object response) {
                        handleDisconnectResult((DefaultValueSkillLaneRequestResultServiceV4) response);
                    }

                    @Override
                    public void onRequestFailure(SpiceException exception) {
                        // hide progress
                        showLoading(false);
                    }

                    public void handleDisconnectResult(DefaultValueSkillLaneRequestResultServiceV4 res) {
                        // hide progress
                        showLoading(false);
                        // A response without data hides the loader and shows nothing else.
                        if (res != null && res.getData() != null) {
                            boolean isSuccess = Boolean.parseBoolean(res.getData().getValue());
                            if (isSuccess){
                                //Save SkillLane status
                                ApplicationSetting.setSkillLaneConnected(getActivity(), false, "");
                                //Update UI
                                updateSkillLaneButtons();

                                //Refresh Data
                                LibraryDownloadUtils.getLibraryUtils().refreshLibrary(false, false);

                            }else{
                                showSkillLaneError();
                            }
                        }
                    }
                });
    }

    /**
     * First step of linking: the response value is a URL, which opens the web view if non-empty
     * and otherwise shows the error toast. The web view's result comes back through
     * onActivityResult under requestCode.
     */
    private void connectSkillLane() {
        showLoading(true);
        int accountId = getCurrentUser().getToken().getMelnevexNumericId();
        SpringAndroidSpiceRequest spiceRequest = ObServiceContext
                .getInstance().requestConnectSkillLane(accountId,
                        getCurrentUser().getToken().getAccessToken());

        requestManager.execute(spiceRequest, new RequestListener() {

            // handle result
            @Override
            public void onRequestSuccess(Object response) {
                handleConnectResult((DefaultValueSkillLaneRequestResultServiceV4) response);
            }

            @Override
            public void onRequestFailure(SpiceException exception) {
                // hide progress
                showLoading(false);
            }

            public void handleConnectResult(DefaultValueSkillLaneRequestResultServiceV4 res) {
                // hide progress
                showLoading(false);
                if (res != null && res.getData() != null) {
                    String url = res.getData().getValue();
                    if (!TextUtils.isEmpty(url)) {

                        openSkillLaneWebView(url);
                    } else {
                        showSkillLaneError();
                    }


                }
            }
        });
    }

    /**
     * Final step of linking, called with the token the web view returned. Success, parsed like the
     * disconnect result, refreshes the saved status from the server and then the library.
     */
    private void confirmConnectSkillLane(String token) {
        showLoading(true);
        int accountId = getCurrentUser().getToken().getMelnevexNumericId();
        SpringAndroidSpiceRequest spiceRequest = ObServiceContext
                .getInstance().requestConfirmConnectSkillLane(accountId,
                        getCurrentUser().getToken().getAccessToken(), token);

        requestManager.execute(spiceRequest,
                new RequestListener() {

                    // handle result
                    @Override
                    public void onRequestSuccess(Object response) {
                        handleConfirmResult((DefaultValueSkillLaneRequestResultServiceV4) response);
                    }

                    @Override
                    public void onRequestFailure(SpiceException exception) {
                        // hide progress
                        showLoading(false);
                    }

                    public void handleConfirmResult(DefaultValueSkillLaneRequestResultServiceV4 res) {
                        // hide progress
                        showLoading(false);
                        if (res != null && res.getData() != null) {
                            boolean isSuccess = Boolean.parseBoolean(res.getData().getValue());
                            // showLoading(false) has already run, so the status refresh does not
                            // reopen the loader.
                            if (isSuccess){
                                //Success, refresh SkillLaneStatus
                                refreshSkillLaneStatus();

                                //Refresh Data
                                LibraryDownloadUtils.getLibraryUtils().refreshLibrary(false, false);
                            }else{
                                showSkillLaneError();
                            }
                        }
                    }
                });
    }

    /**
     * The message is a fixed English string, not a resource.
     */
    private void showSkillLaneError() {
        Toast.makeText(getActivity(), "Something went wrong please try again later", Toast.LENGTH_SHORT).show();
    }

    /**
     * When embedded, the parent fragment starts the activity and so receives the result. It must
     * pass the result on here for confirmConnectSkillLane to run.
     */
    private void openSkillLaneWebView(String url) {
        Intent intent = new Intent(getActivity(), SkillLaneConnectWebViewActivity.class);
        // The web view activity reads the URL under this key.
        intent.putExtra("URL_KEY", url);

        if(embedded)
            getParentFragment().startActivityForResult(intent, requestCode);
        else
            startActivityForResult(intent, requestCode);

    }

    /**
     * Starts Facebook App Events tracking for the activity on every resume.
     */
    @Override
    public void onResume() {

        super.onResume();
        // Set the activity app id for basic App Events tracking along with event timing
        AppEventsLogger.activateApp(activity);
    }

    /**
     * The manager is stopped before the fragment's own stop.
     */
    @Override
    public void onStop() {
        requestManager.shouldStop();

        super.onStop();
    }

	/**
	 * Show when user is not login yet
	 */
	private void showNoProfileState() {
		messageText.setText(AppResourceUtils.getStringOrDefault(getActivity(),
				R.string.notLoggedInMessage));
		settingsButton.setVisibility(View.GONE);
		profileTab.setVisibility(View.GONE);
	}

	/**
	 * Show when user is logged-in
	 */
	private void showProfileState() {
		// Settings shown here may be hidden again by updateProfileUi when no profile detail is
		// loaded.
		messageText.setText(AppResourceUtils.getStringOrDefault(getActivity(),
				R.string.loggedInMessage));
		settingsButton.setVisibility(View.VISIBLE);
		profileTab.setVisibility(View.VISIBLE);
	}

	/**
	 * Both child screens replace the whole container and go on the back stack, so Back returns to
	 * the profile view.
	 */
	private void setupClickListeners() {
		// close
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dismiss if necessary
				if (!embedded)
					dismiss();
			}
		});

		// bottom action button
		actionButton.setOnClickListener(new View.OnClickListener() {

			// Signed-in users go back in the tabs; guests set the tabs' loading state, which
			// starts the sign-in flow there. Either way the screen then closes, or reports
			// completion when embedded.
			@Override
			public void onClick(View v) {

				// check user status
				boolean isLogin = UserManager.getInstance().getSession()
						.isRegistered();

				// login user call tab goBack method then close profile dialog
				if (isLogin) {

					// go back if necessary
					if (profileActionListener != null) {
						// With no profileActionListener, neither branch does anything: no callback
						// and no dismiss.
						profileActionListener.goBack();

						// callback and dismiss
						if (embedded) {
							if (resultListener != null)
								resultListener.onComplete();
						} else {
							dismiss();
						}
					}
				}
				// non-login call tab login event and close profile dialog
				else {

					if (profileActionListener != null) {
						// For guests, the tab listener is asked to show loading before the screen
						// closes.
						profileActionListener.setLoading(true);

						// callback and dismiss
						if (embedded) {
							if (resultListener != null)
								resultListener.onComplete();
						} else {
							dismiss();
						}
					}
				}

			}
		});

		// change password button
		profileTab.setOnClickListener(new View.OnClickListener() {

			// Shares this screen's request manager, so its requests also stop in onStop.
			@Override
			public void onClick(View v) {

				// create change password fragment
				ChangePasswordFragment changeFragment = new ChangePasswordFragment(
						requestManager);

				// replace content in dialog with change password fragment
				FragmentTransaction fragTransac = getChildFragmentManager()
						.beginTransaction();
				// Only the enter and pop-exit animations are set; the others are 0, meaning none.
				fragTransac.setCustomAnimations(R.anim.fragmentEnter, 0,
						0, R.anim.fragmentPopExit);
				fragTransac.replace(contentContainer.getId(), changeFragment);
				fragTransac.addToBackStack(DIALOG_FRAGMENT_TAG);
				fragTransac.commit();

			}
		});

		// settings button
		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// profileListener lets the settings screen refresh the avatar and name shown here
				// after edits.
				currentFragment = new UserProfileFragment(requestManager,
                        activity,
						profileListener);
				FragmentTransaction fragTransac = getChildFragmentManager()
						.beginTransaction();
				fragTransac.setCustomAnimations(R.anim.fragmentEnter, 0,
						0, R.anim.fragmentPopExit);
				fragTransac.replace(contentContainer.getId(),
						currentFragment, "USER_PROFILE_SETTING_FRAGMENT_TAG");
				fragTransac.addToBackStack(DIALOG_FRAGMENT_TAG);
				fragTransac.commit();
			}
		});
	}

	/**
	 * Every id looked up here must exist in the layout, since the results are used without null
	 * checks. The social login status view is always hidden.
	 */
	private void bindViews() {
		// name text view
		nameText = (TextView) contentContainer
				.findViewById(R.id.nameText);
		userNameText = (TextView) contentContainer
				.findViewById(R.id.userNameText);
		infoText = (TextView) contentContainer
				.findViewById(R.id.infoText);

		// close button
		closeButton = (ImageView) contentContainer
				.findViewById(R.id.closeButton);

		// settings button
		settingsButton = (ImageView) contentContainer
				.findViewById(R.id.settingsButton);

		// profile tab
		profileTab = (FrameLayout) contentContainer
				.findViewById(R.id.profileTab);

		// action tab
		actionButton = (FrameLayout) contentContainer
				.findViewById(R.id.actionButton);

		// profile image
		avatarImage = (ImageView) contentContainer
				.findViewById(R.id.avatarImage);

		// bottom message
		messageText = (TextView) contentContainer
				.findViewById(R.id.messageText);

		// hide social login status
		View hideView = contentContainer
				.findViewById(R.id.socialLoginStatus);
		hideView.setVisibility(View.GONE);

	    //SkillLane Id
        connectButton = contentContainer.findViewById(R.id.connectSkillLaneButton);
        disconnectButton = contentContainer.findViewById(R.id.disconnectSkillLaneButton);
        skillLaneStatusText = (TextView)contentContainer.findViewById(R.id.skillLaneStatusText);

		// hide close button if embedded
		if (embedded)
			closeButton.setVisibility(View.GONE);

        // When SkillLane is off, its section and info text are hidden, and updateProfileUi also
        // skips the SkillLane calls.
        if(!FragmentTabs.skillLaneEnabled){
            LinearLayout skillLaneLayout = (LinearLayout)contentContainer.findViewById(R.id.skillLaneLayout);
            TextView skillLaneInfoText = (TextView)contentContainer.findViewById(R.id.skillLaneInfoText);

            skillLaneLayout.setVisibility(View.GONE);
            skillLaneInfoText.setVisibility(View.GONE);
        }
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The result is forwarded to childFragment first, then checked against this screen's own
	 * request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (childFragment != null) {
			childFragment.onActivityResult(requestCode, resultCode, data);
		}

        if(this.requestCode == requestCode){
            // Only a RESULT_OK result continues the linking; a cancelled web view leaves the state
            // as it was.
            if(getActivity().RESULT_OK == resultCode){
                // Any exception, such as one from a null data intent, is printed and the confirm
                // step is skipped.
                try{
                    String token = data.getStringExtra("SUCCESS_TOKEN_KEY");
                    confirmConnectSkillLane(token);
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        }
	}

	/**
	 * Observer callback with no effect here.
	 */
	@Override
	public void update(Observable observable, Object data) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Always writes a constant name, which keeps the valueOf in onCreate from failing.
		outState.putString(PENDING_ACTION_KEY, pendingAction.name());
	}

	public void setResultListener(CompletionCallback resultListener) {
		this.resultListener = resultListener;
	}

	/**
	 * The dialog is created before the activity check and is never shown once the activity is
	 * finishing. It is shown only when asked to and not already showing; every other call hides
	 * it. Example: showLoading(true) while it is already showing hides it.
	 */
	private void showLoading(boolean visible) {
		if (loadingDialog == null)
			loadingDialog = new MessageDialogHelper(getActivity());

		// return when old activity is destroyed.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		if (!loadingDialog.isShowing() && visible) {
			loadingDialog.show(false, getActivity().getString(
					R.string.loadingMessage));
		} else {
			loadingDialog.hide();
		}
	}

	@Override
	protected String getGoogleAnalyticsScreenName() {
		// Screen name used for analytics when the fragment starts.
		return "profile";
	}

	/**
	 * Callbacks from the settings fragment that update this screen's header after profile changes.
	 */
	private UserProfileListenner profileListener = new UserProfileListenner() {

		@Override
		public void refreshImage(String picture) {
			// Evicts both the new URL and the URL in the current profile detail from
			// ImageCacheManager, then reloads the avatar round through Glide.
			ImageCacheManager.getInstance().removeCachedImage(picture);
			ImageCacheManager
					.getInstance()
					.removeCachedImage(
							UserManager.getInstance().getSession().getAccount().getProfileDetail()
									.getProfileImageUrl());
			Glide.with(activity).load(picture)
					.skipMemoryCache(true)
					.transform(new BitmapTransformation[]{new CircleTransform(getActivity())})
					.placeholder(R.drawable.defaultAvatar).into(avatarImage);
		}

		@Override
		public void refreshData() {
			String firstName = UserManager.getInstance().getSession().getAccount().getProfileDetail()
					.getFirstName();
			String lastName = UserManager.getInstance().getSession().getAccount().getProfileDetail()
					.getLastName();

			// The header changes only when both names are non-empty, and they are joined with two
			// spaces.
			if (!firstName.isEmpty() && !lastName.isEmpty()) {
				userNameText.setText(firstName + "  " + lastName);
			}

		}

	};

}
