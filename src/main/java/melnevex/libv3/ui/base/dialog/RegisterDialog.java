/*
 * Shows a full-screen sign-up form, validates it, creates an account through the account service
 * and then signs the new user in. One click listener routes the form's buttons and links:
 * submitForm checks the fields and copies them into instance fields, and sendRegistration builds
 * the register request from those fields. On success, signIn chains token, profile and identity
 * requests on the shared spice manager, stores the session and a token file, and reports the
 * platform to the ShareListener before the dialog closes. The spice manager is started in onStart
 * and asked to stop in onStop. birthDate stays null until a date is picked.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.AppUtils;
import melnevex.lib.config.Platform;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.AuthenUserInfo;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.BaseRequest;
import melnevex.lib.request.RequestCallback;
import melnevex.lib.request.Result;
import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.Session;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.ProfileResponse;
import melnevex.lib.ookbeeme.service.account2.TokenResponse;
import melnevex.lib.ookbeeme.service.account2.UserIdentityService;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.FileUtils;
import melnevex.lib.v3.utils.Utils;
import melnevex.libv3.R;
import melnevex.libv3.callback.ShareListener;
import melnevex.libv3.ui.base.FragmentTabs;

public class RegisterDialog extends Dialog {

  /**
   * Gets onShareResult once registration succeeds and onPlatformSelected once sign-in completes.
   */
  private ShareListener callback;
  private EditText firstNameField;
  private EditText lastNameField;
  private EditText emailField;
  private EditText passwordField;
  private EditText retypeField;
  private RadioGroup genderGroup;
  private TextView birthdayButton;
  private TextView birthdayText;
  private CheckBox termsCheckBox;
  private TextView termsLink;
  private TextView privacyLink;
  /**
   * Kept as a field so the OK button's listener in showTerms can dismiss it.
   */
  private Dialog termsDialog;
  /**
   * These six values are filled by submitForm and datepickUpdate and read by sendRegistration;
   * gender and birthDate stay null if no radio button or date is ever chosen.
   */
  private String email;
  private String password;
  private String firstName;
  private String lastName;
  private String gender;
  private String birthDate;

  /**
   * Created by signIn; each failure branch of the sign-in chain, and registerListener, dismisses
   * it.
   */
  private Dialog loadingDialog;
  private TextView labelView;
  private TextView labelViewTwo;
  /**
   * Needed by trackScreen to reach the Application object.
   */
  private Activity activity;

  /**
   * Created as a field initializer, so it already exists when the constructor's bindViews attaches
   * it to the views.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      if (v.getId() == R.id.registerButton) {
        // The reminder appears only when the box is unchecked and all five fields hold text; with
        // the box unchecked and any field blank, submitForm runs and reports the first blank
        // field.
        if (!termsCheckBox.isChecked()) {

          // isFieldFilled trims, so a field holding only spaces counts as empty here and in
          // submitForm, which rejects it.
          if (isFieldFilled(emailField) && isFieldFilled(firstNameField) && isFieldFilled(lastNameField) && isFieldFilled(passwordField) && isFieldFilled(retypeField)) {

            // Terms not accepted although the form is complete: show the reminder dialog
            final Dialog dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // The slide animation is applied only when isTablet2 reports a non-tablet.
            if (!FragmentTabs.isTablet2(getContext())) {
              dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
            }

            dialog.setContentView(R.layout.acceptTermsDialog);

            // Copies the current window attributes so that only width and height change; the
            // result is applied before show.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            int dialog_width = WindowManager.LayoutParams.WRAP_CONTENT;
            int dialog_height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = dialog_height;
            layoutParams.width = dialog_width;

            Button button = (Button) dialog.findViewById(R.id.alertOkButton);
            button.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                dialog.dismiss();

              }
            });

            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();
          } else {
            submitForm();
          }
        } else {
          submitForm();
        }
      } else if (v.getId() == R.id.cancelButton) {
        dismiss();
      } else if (v.getId() == R.id.termsButton) {
        // The terms dialog is built on this dialog's context and shown, and then the registration
        // form itself is closed.
        showTerms();
        dismiss();
      } else if (v.getId() == R.id.birthdayButton) {
        showDatePicker();
      } else if (v.getId() == R.id.termsLink || v.getId() == R.id.privacyLink) {
        // Both links open the same page in whatever app handles ACTION_VIEW for that URL.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://www.publisher.example/en/legal_notices.html"));
        getContext().startActivity(i);

      }
    }


  };

  public RegisterDialog(Activity activity, ShareListener callback) {
    // Uses the full-screen dialog theme.
    super(activity, R.style.fullScreenDialog);

    this.activity = activity;

    getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;

    this.callback = callback;

    // Android requires window features to be requested before setContentView, or it throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // Any exception from setting the soft input mode is swallowed so construction continues.
    try {
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    } catch (Exception exception) {
    }

    // API level 15 and above gets registerDialog; level 14 and below gets the compat layout.
    if (Build.VERSION.SDK_INT > 14) {
      setContentView(R.layout.registerDialog);
    } else {
      setContentView(R.layout.registerDialogCompat);
    }

    // Makes the window fill the screen in both directions.
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // bindViews must follow setContentView because findViewById searches the inflated layout;
    // trackScreen relies on activity being assigned above.
    bindViews();
    trackScreen();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // sendRegistration, signIn and requestTokenLogin all execute through this manager.
    spiceManager.start(getContext());
    // The AppSession flag is false while the dialog is showing and set back to true in onStop,
    // whatever the registration outcome.
    AppSession.getInstance().setLoggedIn(false);
  }

  @Override
  protected void onStop() {
    AppSession.getInstance().setLoggedIn(true);
    spiceManager.shouldStop();
    super.onStop();
  }

  /**
   * Field initializers run before the constructor body, so the manager exists before onStart.
   */
  private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);

  private void bindViews() {
    firstNameField = (EditText) findViewById(R.id.firstNameField);
    lastNameField = (EditText) findViewById(R.id.lastNameField);
    emailField = (EditText) findViewById(R.id.emailField);
    passwordField = (EditText) findViewById(R.id.passwordField);
    retypeField = (EditText) findViewById(R.id.retypeField);
    genderGroup = (RadioGroup) findViewById(R.id.genderGroup);
    birthdayButton = (TextView) findViewById(R.id.birthdayButton);
    birthdayText = (TextView) findViewById(R.id.birthdayText);
    termsCheckBox = (CheckBox) findViewById(R.id.termsCheckBox);
    termsLink = (TextView) findViewById(R.id.termsLink);
    privacyLink = (TextView) findViewById(R.id.privacyLink);

    Button cancelButton = (Button) findViewById(R.id.cancelButton);
    cancelButton.setOnClickListener(clickListener);
    Button okButton = (Button) findViewById(R.id.registerButton);
    okButton.setOnClickListener(clickListener);

    birthdayButton.setOnClickListener(clickListener);
    termsLink.setOnClickListener(clickListener);
    privacyLink.setOnClickListener(clickListener);

    // Both password fields are masked.
    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
    retypeField.setTransformationMethod(PasswordTransformationMethod.getInstance());

  }

  private boolean isFieldFilled(EditText editText) {
    // Trims first, so "   " counts as empty and " a " counts as filled.
    if (editText.getText().toString().trim().length() > 0)
      return true;
    else
      return false;
  }

  private void submitForm() {

    if (!isFieldFilled(firstNameField)) {
      Toast.makeText(getContext(), "Please fill out Firstname", Toast.LENGTH_SHORT).show();
      return;
    }

    if (!isFieldFilled(lastNameField)) {
      Toast.makeText(getContext(), "Please fill out Lastname", Toast.LENGTH_SHORT).show();
      return;
    }

    if (!isFieldFilled(emailField)) {
      Toast.makeText(getContext(), "Please fill out Email", Toast.LENGTH_SHORT).show();
      return;
    }

    if (!isFieldFilled(passwordField)) {
      Toast.makeText(getContext(), "Please fill out Password", Toast.LENGTH_SHORT).show();
      return;
    }

    if (!isFieldFilled(retypeField)) {
      Toast.makeText(getContext(), "Please fill out Retype", Toast.LENGTH_SHORT).show();
      return;
    }

    // Compares untrimmed text, so "abcd" and "abcd " are treated as a mismatch.
    if (!retypeField.getText().toString().equals(passwordField.getText().toString())) {
      Toast.makeText(getContext(), "Password mismatch try again", Toast.LENGTH_SHORT).show();
      return;

    }

    // Uses the untrimmed length: "abc" is rejected, while "  ab" passes both the filled check and
    // this check with length 4.
    if (passwordField.getText().toString().length() < 4) {
      Toast.makeText(getContext(), "Password must be at least 4 characters.", Toast.LENGTH_SHORT).show();
      return;
    }

    // Email and names are stored untrimmed.
    final String email = emailField.getText().toString();
    final String password = passwordField.getText().toString();
    final String firstName = firstNameField.getText().toString();
    final String lastName = lastNameField.getText().toString();
    // When no button is checked the id is -1, so gender keeps its previous value, which is null
    // the first time.
    final int selectedGenderId = genderGroup.getCheckedRadioButtonId();
    if (selectedGenderId == R.id.genderMale) {
      this.gender = "male";
    } else if (selectedGenderId == R.id.genderFemale) {
      this.gender = "female";
    }
    this.email = email;
    this.password = password;

    this.firstName = firstName;
    this.lastName = lastName;

    sendRegistration();
  }

  private BaseRequest<AuthenUserInfo> authCall;

  private void loginAfterRegister(final String email, final String password) {

    // Authenticates through AppSession and executes the request with execute2 below.
    authCall = AppSession.getInstance().authenticate(email, password);
    authCall.setCallback(new RequestCallback<AuthenUserInfo>() {
      @Override
      public void onResult(Result<AuthenUserInfo> result) {

        if (result.isSuccess()) {
          if (result.getData().IsSuccess()) {
            StorageManager.setUseExternal(true);
            boolean isUsetTest = result.getData().isUserTest();

            AppSession.getInstance().openStorage(email, result.getData().isUserTest());

            String saveString = email + "|||" + isUsetTest;

            // String.getBytes uses the platform default charset.
            saveUserFile(saveString.getBytes());

            callback.onPlatformSelected(Platform.Melnevex, true);
          } else {
            // Only this exact server text is replaced with the localized string; any other message
            // is shown as it is.
            if (result.getData().getMessage().equals("Invalid Username or Password")) {
              String message = getContext().getString(R.string.invalidUsernameOrPassword);
              Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(getContext(), result.getData().getMessage(), Toast.LENGTH_SHORT).show();
            }
          }
        } else if (result.getData() != null) {
          if (result.getData().getMessage().equals("Invalid Username or Password")) {
            String message = getContext().getString(R.string.invalidUsernameOrPassword);
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(getContext(), result.getData().getMessage(), Toast.LENGTH_SHORT).show();
          }
        } else {
          // With no data, falls back to the result's own message.
          Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onCancelled() {

      }
    });
    authCall.execute2(this.getContext());
  }

  private void saveUserFile(byte[] bytes_data) {
    // Writes user.txt in the primary app dir and replaces any earlier content; open and write
    // errors only print stack traces.
    File userFile = new File(StorageManager.getPrimaryAppDir(), "user.txt");
    FileOutputStream _out;
    try {
      _out = new FileOutputStream(userFile);
      try {
        _out.write(bytes_data);
        _out.close();
      } catch (IOException e) {
        e.printStackTrace();
      }

    } catch (FileNotFoundException e1) {
      e1.printStackTrace();
    }
  }

  void showTerms() {
    termsDialog = new Dialog(getContext());
    termsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    termsDialog.setContentView(R.layout.termsDialog);

    // The whole raw resource is read; if reading throws, data stays "" and the dialog shows empty
    // text.
    InputStream inputStream = this.getContext().getResources().openRawResource(R.raw.terms);

    byte[] bytes = null;
    try {
      bytes = AppUtils.readAllBytes(inputStream);
    } catch (IOException e) {
      bytes = null;
      e.printStackTrace();
    }

    String data = "";
    if (bytes != null) {
      // Decoded with the platform default charset.
      data = new String(bytes);
    }

    TextView textView = (TextView) termsDialog.findViewById(R.id.termsText);
    textView.setText(data);

    Button okButton = (Button) termsDialog.findViewById(R.id.termsOkButton);

    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        termsDialog.dismiss();
      }
    });
    termsDialog.show();
  }

  private void sendRegistration() {

    // With no connection, nothing is sent and only a toast is shown.
    if (Utils.isNetworkConnected(getContext())) {

      // Dismissed in both the success and the failure callback.
      final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "Register.", "Loading please wait...");

      ApiClient apiClient = UserManager.getInstance().getSession().getData();
      // Built from the instance fields, so birthDate is sent as null if no date was picked.
      com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = apiClient.getAccountService().createRegisterRequest(email, password, firstName, lastName, StorageManager.folderName, StorageManager.appName, gender, birthDate);
      spiceManager.execute(request, new melnevex.lib.ookbeeme.service.RequestCallback<StatusResponse>() {
        @Override
        public void onRequestSuccess(StatusResponse statusRequest) {
          progressDialog.dismiss();

          // The listener is told about the registration before sign-in starts, so it hears of it
          // even if sign-in later fails.
          callback.onShareResult(email, "Melnevex");

          // Signs in with the same credentials that were just registered.
          signIn(email, password);

        }

        @Override
        public void onRequestFail(ServiceError exception) {
          progressDialog.dismiss();
          // 400 is reported as bad email syntax, 409 (HTTP conflict) as an email already
          // registered, and any other code as a generic error.
          if (exception.getCode() == 400) {
            Toast.makeText(getContext(), "The email address is not valid syntax. Please try again", Toast.LENGTH_SHORT).show();
          } else if (exception.getCode() == 409) {
            Toast.makeText(getContext(), "The email address that you have entered is already registered. Please use another email address", Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(getContext(), "Error!", Toast.LENGTH_SHORT).show();
          }


        }
      });

    } else {
      Toast.makeText(getContext(), "No network connection please try again.", Toast.LENGTH_SHORT).show();
    }

  }

  /**
   * Shared by the picker's listener and datepickUpdate; it keeps the last chosen date.
   */
  final Calendar calendar = Calendar.getInstance();
  private int year;
  private int month;
  private int dayOfMonth;

  private void showDatePicker() {

    Calendar mycal = Calendar.getInstance();

    // Reset to today on every call, so the picker always opens on today rather than on the
    // previous pick; Calendar months are zero-based, which is what DatePickerDialog expects.
    year = mycal.get(Calendar.YEAR);
    month = mycal.get(Calendar.MONTH);
    dayOfMonth = mycal.get(Calendar.DAY_OF_MONTH);

    final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // Picking 7 March 1990 gives monthOfYear 2, which Calendar reads as March, and the label
        // becomes "1990-03-07".
        datepickUpdate();
      }

    };

    DatePickerDialog dialog = new DatePickerDialog(getContext(), date, year, month, dayOfMonth);

    dialog.show();

  }

  private void datepickUpdate() {
    // Locale.US keeps ASCII digits whatever the device locale is.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    birthdayText.setText(sdf.format(calendar.getTime()));

    // birthDate is read back from the label, so it is the same "yyyy-MM-dd" string.
    birthDate = birthdayText.getText().toString();

  }

  private void requestTokenLogin(AuthToken data) {
    ApiClient apiClient = UserManager.getInstance().getSession().getData();
    // Requests the profile for the token's numeric id and access token in the session's language.
    com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = apiClient.getAuthService().getProfile(AppSession.getInstance().getLanguage(), data.getMelnevexNumericId(), data.getAccessToken());
    spiceManager.execute(request, new melnevex.lib.ookbeeme.service.RequestCallback<ProfileResponse>() {
      @Override
      public void onRequestSuccess(ProfileResponse profileResponse) {
        UserManager.getInstance().getSession().getAccount().setProfileDetail(profileResponse.getData());
        // The token file is written again so it includes the refreshed profile detail.
        saveToken();
      }

      @Override
      public void onRequestFail(ServiceError exception) {
        // A 503 failure is ignored; any other code shows the service message.
        if (exception.getCode() != 503) {
          Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
        }
      }
    });

  }

  private void saveToken() {
    // Stored in the app's internal files dir and overwritten with the account's JSON.
    File tokenFile = new File(getContext().getFilesDir(), "token.ob");

    FileUtils.writeFile(tokenFile, UserManager.getInstance().getSession().getAccount().toJson().toString().getBytes());
  }

  // Logs in with the new account, then loads the profile and the user identity before storing the session
  private void signIn(final String username, final String password) {


    // Touching outside the dialog closes it.
    this.loadingDialog = ProgressDialog.show(getContext(), "Loading", "Please Wait");
    this.loadingDialog.setCanceledOnTouchOutside(true);
    final Session session = UserManager.getInstance().getSession();

    ApiClient apiClient = (ApiClient) session.getData();

    // Step one exchanges the username and password, together with the app name, device name and
    // app code, for a token.
    com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = apiClient.getAccountService().createDevaAuthRequest(username, password, StorageManager.appName, Utils.getDeviceName(), MelnevexConfig.getInstance().getAppcode());
    spiceManager.execute(request, new melnevex.lib.ookbeeme.service.RequestCallback<TokenResponse>() {

      @Override
      public void onRequestSuccess(final TokenResponse tokenResponse) {
        ApiClient apiClient = (ApiClient) session.getData();
        // Step two loads the profile using the token data.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = apiClient.getAccountService().createProfileRequest(tokenResponse.getData());
        spiceManager.execute(request, new melnevex.lib.ookbeeme.service.RequestCallback<ProfileResponse>() {
          @Override
          public void onRequestSuccess(final ProfileResponse profileResponse) {
            // Step three authorizes the access token and returns the user identity.
            requestProfile(tokenResponse, profileResponse, new melnevex.lib.ookbeeme.service.RequestCallback<UserIdentityService>() {
              @Override
              public void onRequestSuccess(UserIdentityService identity) {
                loadingDialog.dismiss();
                UserSession userSession = new UserSession(username);

                // The order here is: set the user with the token data, write the identity's user
                // id into that token data, refresh the expiry, then attach the profile detail.
                UserManager.getInstance().setUser(userSession, tokenResponse.getData(), true, false);
                tokenResponse.getData().setUserId(identity.getData().getUserId());
                UserManager.getInstance().getSession().getAccount().getToken().updateExpiry();
                UserManager.getInstance().getSession().getAccount().setProfileDetail(profileResponse.getData());
                // After fetchUserInfo finishes, the token file is saved, registerListener closes
                // both dialogs and reports the platform, and then requestTokenLogin fetches the
                // profile again and saves the token again.
                SignInDialog.fetchUserInfo(getContext(), spiceManager, new Runnable() {
                  @Override
                  public void run() {
                    saveToken();
                    registerListener.onRequestSuccess(tokenResponse);

                    requestTokenLogin(tokenResponse.getData());
                  }
                });
              }

              @Override
              public void onRequestFail(ServiceError exception) {
                // A failure at any step only closes the loading dialog, with no message, and
                // leaves the form open.
                loadingDialog.dismiss();
              }
            });
          }

          @Override
          public void onRequestFail(ServiceError exception) {
            loadingDialog.dismiss();

          }
        });
      }

      @Override
      public void onRequestFail(ServiceError exception) {
        loadingDialog.dismiss();
      }
    });
  }

  private void requestProfile(final TokenResponse tokenResponse, ProfileResponse profileResponse, final melnevex.lib.ookbeeme.service.RequestCallback<UserIdentityService> callback) {
    // Authorizes the token through the rest client's auth service and passes the result straight
    // to the caller's callback.
    com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient().getAuthService().authorizeAccessToken(tokenResponse.getData().getAccessToken());

    spiceManager.execute(request, callback);
  }

  /**
   * Closes the loading dialog and this dialog on success, then reports a successful Melnevex login.
   * 401 and 403 get fixed messages; others show the server message.
   */
  private melnevex.lib.ookbeeme.service.RequestCallback<TokenResponse> registerListener = new melnevex.lib.ookbeeme.service.RequestCallback<TokenResponse>() {

    @Override
    public void onRequestSuccess(TokenResponse tokenResponse) {

      loadingDialog.dismiss();

      dismiss();

      callback.onPlatformSelected(Platform.Melnevex, true);

    }

    @Override
    public void onRequestFail(ServiceError exception) {

      loadingDialog.dismiss();

      if (exception.getCode() == 401) {
        Toast.makeText(getContext(), "UnAuthorize", Toast.LENGTH_LONG).show();
      } else if (exception.getCode() == 403) {
        Toast.makeText(getContext(), "Invalid User", Toast.LENGTH_LONG).show();
      } else {
        Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
      }

    }
  };

    private String getScreenName() {
      return "register";
    }

    /**
     * The cast requires the activity's Application to be an AnalyticsApplication; each time the
     * dialog is constructed, one screen-view hit is sent under the name "register".
     */
    private void trackScreen() {
      AnalyticsApplication application = (AnalyticsApplication) this.activity.getApplication();
      Tracker mTracker = application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
      mTracker.setScreenName(getScreenName());
      mTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }
}
