/*
 * Confirmation dialog fragment that deletes the app's primary storage after the user types "Yes".
 * newInstance stores the callback and header colour in static fields, and every instance reads
 * them from there. On confirm, a registered user's session data is cleared, image loading stops, a
 * progress dialog appears, and a worker thread deletes the primary directory. The callback and
 * dismissal then run on the main thread. Cancel only dismisses.
 */
package melnevex.lib.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Observable;

import melnevex.lib.R;
import melnevex.lib.AppUtils;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.request.AccountApiClient;
import melnevex.lib.request.AppSession;

public class ResetDialog extends AnalyticsFragment
{
    private EditText confirmInput;
    /**
     * Static, as is callback below, so a later newInstance call replaces the colour and callback
     * for any instance still showing.
     */
    private static int headerColor;

    public static interface ResetCallback
    {
        public void onConfirmed();
    }

    private static ResetCallback callback;

    public static ResetDialog newInstance(ResetCallback callback, int color)
    {
        ResetDialog.callback = callback;
        headerColor = color;
        return new ResetDialog();
    }

    private ProgressDialog progressDialog ;

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.reset_confirm_button)
            {
                confirm();
            } else if (v.getId() == R.id.reset_cancel_button)
            {
                ResetDialog.this.dismiss();
            }
        }

        private void confirm()
        {
            // The match is exact and case-sensitive, so "yes" or " Yes" is rejected with an error
            // shown on the input.
            if (TextUtils.equals(confirmInput.getText().toString(), "Yes"))
            {
                confirmInput.setError(null);

                if(UserManager.getInstance().getSession().isRegistered())
                {
                    // clearUserData runs only for a registered session. Guests go straight to the
                    // wipe.
                    clearUserData();
                }
                // Image loading is stopped before the progress dialog appears and the deletion
                // starts.
                ImageLoader.getInstance().stop();
                showProgress("Please wait formating...");
                // The deletion runs off the main thread; the callback and dismiss are posted back to
                // the main thread.
                final Handler mainHandler = new Handler();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        finishReset();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // callback is static and must be non-null, so newInstance must
                                // have been given one before confirm is pressed.
                                callback.onConfirmed();
                                ResetDialog.this.dismiss();
                            }
                        });
                    }
                }).start();
            }
            else
            {
                confirmInput.setError("Your input is not match. Please try again");
            }
        }
    };

    private void showProgress(String message)
    {
       progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Runs on the worker thread. It deletes everything under the primary directory, then dismisses
     * the progress dialog that confirm showed.
     */
    private void finishReset()
    {
        AppUtils.deleteRecursively(StorageManager.getPrimaryDir());
        progressDialog.dismiss();

    }

    /**
     * clearStorage runs at once. The rest is posted to the main thread, so it runs after confirm
     * returns, which is after the progress dialog is shown and the worker thread has started.
     */
    private void clearUserData()
    {
        AppSession.getInstance().getStorage().clearStorage();

        new Handler().post(new Runnable() {


            @Override
            public void run() {
                AppSession.getInstance().openStorage("d", false);

                // Resets the account state to Empty and turns off external storage. It then
                // deletes user.txt and token.txt from the primary app directory and token.ob from
                // the files directory. A missing file is skipped, because File.delete returns
                // false rather than throwing.
                AppSession.getInstance().getApiClient().setState(AccountApiClient.AccountState.Empty);
                StorageManager.setUseExternal(false);
                File userInfo = new File(StorageManager.getPrimaryAppDir(), "user.txt");
                userInfo.delete();

                File tokInfo = new File(StorageManager.getPrimaryAppDir(), "token.txt");
                tokInfo.delete();

                File tokenInfo = new File(getActivity().getFilesDir(),"token.ob");
                tokenInfo.delete();

                // Leaves a "Guest" session with an empty AuthToken as the current user.
                UserManager.getInstance().setUser(new UserSession("Guest"), new AuthToken(), false);

            }
        });


    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // setStyle must come before super.onCreateDialog, so that the no-title style and theme
        // apply to the dialog built there.
        setStyle(STYLE_NO_TITLE, R.style.reset_dialog_theme);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.reset_dialog, container);

        bindViews(v);

        return v;
    }

    private void bindViews(View v)
    {
        confirmInput = (EditText) v.findViewById(R.id.reset_confirm_input);

        // Colours reset_header with the static colour passed to newInstance.
        v.findViewById(R.id.reset_header).setBackgroundColor(headerColor);

        Button cancelBtn = (Button) v.findViewById(R.id.reset_cancel_button);
        Button confBtn = (Button) v.findViewById(R.id.reset_confirm_button);
        cancelBtn.setOnClickListener(clickListener);
        confBtn.setOnClickListener(clickListener);
    }

    /**
     * This and the next two overrides are required by AnalyticsFragment and do nothing here. The
     * analytics screen name is null.
     */
    @Override
    public void update(Observable observable, Object data)
    {
    }

    @Override
    protected String getGoogleAnalyticsScreenName()
    {
        return null;
    }

    @Override
    protected void restoreCore()
    {
    }
}
