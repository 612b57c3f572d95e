/*
 * Activates a product for a mobile number through a chain of server requests run from one
 * activity. Tapping activate with fourteen or more characters redeems at once with a code built
 * from the input. Shorter input starts number detection, which then either redeems with the
 * detected number when it matches the input, or requests a one-time password and opens a password
 * dialog whose OK button redeems with the number and password. A shared progress dialog is shown
 * while requests run, and currentRequest tracks the latest one so back can cancel it. A successful
 * password redemption finishes with result code 66.
 */
package melnevex.libv3.service.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import melnevex.lib.data.MobileDetectClientInfo;
import melnevex.lib.data.RedeemInfo;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.BaseRequest;
import melnevex.lib.request.RequestCallback;
import melnevex.lib.request.Result;
import melnevex.lib.request.ResultWithCode;
import melnevex.libv3.R;

public class EnterMobileMainView extends Activity {

    /**
     * Ids of the dialogs built by onCreateDialog.
     */
    private static final int DIALOG_PROGRESS = 1;
    private static final int DIALOG_PASSWORD = 2;
    private EditText mobileInput;
    private EditText passwordInput;
    private Button activateButton;
    private TextView statusView;
    private ProgressDialog progressDialog;
    /**
     * Holds the most recent request of each kind so they can be cancelled together.
     */
    private PendingRequests requests;
    /**
     * Text read from mobileInput on each button tap; the detect callback compares against this
     * stored value, not the live field.
     */
    private String mobileNumber;
    /**
     * Created in the constructor, so posted runnables run on the looper of the thread that built
     * the activity.
     */
    private Handler handler;
    /**
     * Latest request started by detection, the password check or password activation; activate
     * does not set it.
     */
    private BaseRequest<?> currentRequest;

    public EnterMobileMainView() {
        this.handler = new Handler();
        this.requests = new PendingRequests();
        this.mobileNumber = "";

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.enter_mobile_main);
        bindViews();
    }

    private void bindViews() {
        this.mobileInput = (EditText) findViewById(R.id.mobile_input);
        this.statusView = (TextView) findViewById(R.id.status_text);
        this.activateButton = (Button) this.findViewById(R.id.activate_button);
        this.activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                mobileNumber = mobileInput.getText().toString();
                // Input under 14 characters goes through detection; a 10-digit number takes that
                // path, while a 14-character entry redeems right away.
                if (mobileNumber == null || mobileNumber.length() < 14) {
                    // Posted rather than called directly, so detection starts after the click
                    // handler has returned.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            detectMobileNumber();
                        }
                    });

                    return;
                }
                activate(mobileNumber);

            }
        });

    }

    /**
     * Redeems with "1.0;;" followed by the entered text under the "AIS_F1_IMEI" type. Only a toast
     * reports the outcome, and the activity stays open in every case.
     */
    private void activate(String packageCode) {
        this.showProgress("Activateing. Please wait...");
        BaseRequest<RedeemInfo> activeRequest = AppSession.getInstance().getApiClient()
                .redeemProduct("1.0;;" + packageCode, "", "AIS_F1_IMEI");
        activeRequest.setCallback(new RequestCallback<RedeemInfo>() {
            @Override
            public void onResult(Result<RedeemInfo> result) {

                // Both kinds of server answer show the server's message; a failed request shows a
                // generic connection message instead.
                if (result.isSuccess()) {
                    RedeemInfo info = result.getData();
                    if (info.isSuccess()) {
                        Toast.makeText(
                                EnterMobileMainView.this.getApplicationContext(), info
                                        .getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(
                                EnterMobileMainView.this.getApplicationContext(), info
                                        .getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(EnterMobileMainView.this.getApplicationContext(),
                            "connection problem", Toast.LENGTH_SHORT).show();

                }

                // Progress is hidden only after the toast, on every outcome; onCancelled does
                // nothing, so a cancelled request leaves the dialog for the user to close.
                hideProgress();
            }

            @Override
            public void onCancelled() {

            }
        });
        activeRequest.execute2(this.getApplicationContext());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_PROGRESS:
                // Created once and then reused: the dismiss listener removes the managed dialog so
                // the next showDialog calls here again, and the stored instance is returned.
                if (this.progressDialog == null) {
                    this.progressDialog = new ProgressDialog(this);
                    this.progressDialog.setCancelable(true);
                    this.progressDialog
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    EnterMobileMainView.this.removeDialog(DIALOG_PROGRESS);

                                }
                            });
                }
                return progressDialog;

            // Built when first shown and kept by the activity afterwards; each build reassigns
            // passwordInput to the field of the new layout.
            case DIALOG_PASSWORD:

                AlertDialog.Builder mobilePswDialog = new AlertDialog.Builder(
                        EnterMobileMainView.this);
                mobilePswDialog.setTitle("Please enter password");
                LayoutInflater inflater = (LayoutInflater) getSystemService(
                        LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.password_dialog, null);
                TextView mobileLabelView = (TextView) layout.findViewById(R.id.mobile_label);

                // The shared layout's number label is hidden in this dialog.
                mobileLabelView.setVisibility(View.GONE);
                passwordInput = (EditText) layout.findViewById(R.id.password_input);
                Button ok = (Button) layout.findViewById(R.id.ok_button);

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                String password = passwordInput.getText().toString();
                                // An empty password only shows a toast and leaves the dialog open
                                // for another try.
                                if (password == null || password.isEmpty()) {
                                    Toast.makeText(getApplicationContext(),
                                            "Please enter password",
                                            Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // Uses the number currently in mobileInput, not the stored
                                // mobileNumber, so edits made after the tap are what get sent.
                                activateWithPassword(mobileInput.getText().toString(),
                                        password);
                            }
                        });


                    }
                });
                mobilePswDialog.setView(layout);
                return mobilePswDialog.create();
        }
        return null;
    }

    /**
     * First step for short input: asks the server for the number and operator of the connection,
     * then picks a path in the callback.
     */
    private void detectMobileNumber() {
        this.showProgress("Activateing. Please wait...");
        requests.detectRequest = AppSession.getInstance().getApiClient().getMobileDetectClientInfo();
        requests.detectRequest.setCallback(new RequestCallback<MobileDetectClientInfo>() {
            @Override
            public void onResult(final Result<MobileDetectClientInfo> result) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess()) {
                            MobileDetectClientInfo info = result.getData();
                            String detectMsisdn = info.getMSISDN();
                            String operator = info.getOperator();
                            // No detected number, or an operator other than "ais" in any letter
                            // case, falls back to one-time-password verification of the entered
                            // number.
                            if (detectMsisdn == null || detectMsisdn.isEmpty()
                                    || !(operator.toLowerCase().equals("ais"))) {
                                checkMobileNumber(mobileNumber);
                            } else {
                                // A detected number equal to the typed one redeems with no
                                // password; any mismatch goes through the password route.
                                if (detectMsisdn.equals(mobileNumber)) {
                                    activateWithPassword(detectMsisdn, null);
                                } else {
                                    checkMobileNumber(mobileNumber);
                                }
                            }

                        } else {
                            // Only a failed detect request hides progress here; the other paths
                            // leave it showing for the request that follows.
                            hideProgress();
                            Toast.makeText(
                                    EnterMobileMainView.this.getApplicationContext(),
                                    result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });


            }

            @Override
            public void onCancelled() {

            }
        });
        requests.detectRequest.execute2(this.getApplicationContext());
        // Assigned after execute2, so it always points at the request just started.
        currentRequest = requests.detectRequest;

    }

    private void hideProgress() {
        // Guarded because dismissDialog applies only to a dialog that the activity has shown.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.dismissDialog(DIALOG_PROGRESS);
        }

    }

    private void showProgress(String message) {
        // showDialog runs first so onCreateDialog has created progressDialog before its message is
        // set; on the very first call the field is still null.
        this.showDialog(DIALOG_PROGRESS);
        this.progressDialog.setMessage(message);
    }

    /**
     * Builds the redeem code from the number and an optional password: "0800000000" with no
     * password gives "1.0;0800000000", and with password "1234" it gives "1.0;0800000000;1234".
     */
    private void activateWithPassword(String mobile, String password) {
        String code = "";
        if(password == null){
            code = "1.0;" + mobile;
        }else{
            code = "1.0;" + mobile + ";" + password;
        }
        requests.activateRequest = AppSession.getInstance().getApiClient()
                .redeemProduct(code, "", "AIS_F1");
        requests.activateRequest.setCallback(new RequestCallback<RedeemInfo>() {
            @Override
            public void onResult(Result<RedeemInfo> result) {
                hideProgress();

                if (result.isSuccess()) {
                    RedeemInfo info = result.getData();
                    if (info.isSuccess()) {
                        Toast.makeText(getApplicationContext(), info.getMessage(),
                                Toast.LENGTH_LONG).show();
                        statusView.setTextColor(Color.GREEN);
                        statusView.setText(info.getMessage());
                        // Result code 66 tells the caller that activation succeeded before the
                        // activity closes.
                        setResult(66);
                        finish();
                    } else {
                        statusView.setTextColor(Color.RED);
                        statusView.setText(info.getMessage());
                        Toast.makeText(getApplicationContext(), info.getMessage(),
                                Toast.LENGTH_LONG).show();

                    }

                } else {
                    Toast.makeText(getApplicationContext(), result.getMessage(),
                            Toast.LENGTH_LONG).show();

                }

            }

            @Override
            public void onCancelled() {

            }
        });
        // Opens progress only when it is not already visible, since the detection path arrives
        // here with the dialog still open.
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                this.showProgress("Activateing. Please wait...");
            }
        } else {
            this.showProgress("Activateing. Please wait...");
        }
        requests.activateRequest.execute2(this.getApplicationContext());
        currentRequest = requests.activateRequest;

    }

    /**
     * Asks the server to send a one-time password to the number; progress is hidden as soon as any
     * answer arrives, before the dialog or toast is posted.
     */
    private void checkMobileNumber(String myMobileNumber) {
        requests.checkRequest = AppSession.getInstance().getApiClient()
                .requestMobileOnetimePassword(myMobileNumber);
        requests.checkRequest.setCallback(new RequestCallback<ResultWithCode>() {
            @Override
            public void onResult(final Result<ResultWithCode> result) {
                hideProgress();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess()) {
                            ResultWithCode resultObj = result.getData();
                            if (resultObj.isSuccess()) {
                                // The password dialog's OK button continues the flow through
                                // activateWithPassword.
                                showDialog(DIALOG_PASSWORD);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        resultObj.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    result.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }

            @Override
            public void onCancelled() {

            }
        });
        requests.checkRequest.execute2(this.getApplicationContext());
        currentRequest = requests.checkRequest;
    }

    @Override
    public void onBackPressed() {
        // When the dialog exists and is showing, only currentRequest is cancelled. cancelAll runs
        // only if no progress dialog was ever created, and the default back handling closes the
        // activity in every case.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                if (currentRequest != null) {
                    currentRequest.cancel();
                }
            }
        } else {
            requests.cancelAll();

        }
        super.onBackPressed();
    }

    private class PendingRequests {
        BaseRequest<MobileDetectClientInfo> detectRequest;
        BaseRequest<ResultWithCode> checkRequest;
        BaseRequest<RedeemInfo> activateRequest;

        void cancelAll() {
            if (detectRequest != null) {
                detectRequest.cancel();
            }
            if (checkRequest != null) {
                activateRequest.cancel();
            }
            if (activateRequest != null) {
                activateRequest.cancel();
            }
            // All three references are cleared afterwards, so a repeat call has nothing left to
            // cancel.
            detectRequest = null;
            checkRequest = null;
            activateRequest = null;

        }
    }


}
