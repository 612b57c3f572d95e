/*
 * Collects an email address and asks the current session's auth service to send a password reset,
 * then reports the outcome with toasts. The constructor builds a title-less window, sizes it,
 * wires both buttons and records a screen view; another screen view is sent on every onStart. The
 * request manager is started in onStart and stopped in onStop, so a reset request is sent through
 * it only while the dialog is started.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.appconfig.AppConfig;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.libv3.R;

public class ForgotPasswordDialog extends Dialog {

    private Activity activity;
    private EditText emailField;
    /**
     * Request manager bound to this dialog's start and stop; requests go through it so their
     * callbacks arrive through it.
     */
    private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button_ok) {
                requestPasswordReset();
            } else if (v.getId() == R.id.button_cancel) {
                dismiss();
            }
        }
    };

    public ForgotPasswordDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_forgot_password);

        // Phones fill the screen; tablets use the dialog_width and dialog_height dimension
        // resources, whose float pixel values are cut to int.
        if (!AppConfig.isTablet) {
            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            getWindow().setLayout((int) getContext().getResources().getDimension(R.dimen.dialog_width), (int) getContext().getResources().getDimension(R.dimen.dialog_height));
        }

        initViews();
        trackScreen();
    }

    @Override
    protected void onStart() {
        super.onStart();
        trackScreen();
        // The manager is started with the owning activity, not the dialog, as its context.
        spiceManager.start(activity);
    }

    @Override
    protected void onStop() {
        // The manager is stopped before the dialog's own stop runs.
        spiceManager.shouldStop();
        super.onStop();
    }

    private void initViews() {
        emailField = findViewById(R.id.edit_email);
        Button cancel = findViewById(R.id.button_cancel);
        cancel.setOnClickListener(clickListener);
        Button submit = findViewById(R.id.button_ok);
        submit.setOnClickListener(clickListener);
    }

    private void requestPasswordReset() {
        // Only an empty field is rejected here; a value of spaces still passes and is sent as
        // typed.
        if (emailField.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), "Please fill out Email", Toast.LENGTH_SHORT).show();
            return;
        }

        String email = "";
        try {
            email = emailField.getText().toString();
            // The field is cleared as soon as its text is read, so after a failed request it stays
            // empty and the user must type the address again.
            emailField.setText("");
        } catch (Exception ex) {

        }

        // The request comes from the auth service of the current user session, reached through the
        // UserManager singleton.
        SpringAndroidSpiceRequest request = UserManager.getInstance().getSession().getData().getAuthService().resetPassword(email);
        // Success shows a toast and closes the dialog; failure shows a toast and keeps it open for
        // another try.
        spiceManager.execute(request, new RequestListener<StatusResponse>() {
            @Override
            public void onRequestSuccess(final StatusResponse response) {
                Toast.makeText(getContext(), "Please check your Email.", Toast.LENGTH_SHORT).show();
                dismiss();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Toast.makeText(getContext(), "Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /* Track screen */
    private void trackScreen() {
        // The activity's Application is cast to AnalyticsApplication, so a different Application
        // type throws ClassCastException here.
        Tracker mTracker = ((AnalyticsApplication) activity.getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName(getScreenName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private String getScreenName() {
        return "forgot-password";
    }
}
