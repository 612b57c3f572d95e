/*
 * Takes a promotion code and submits it as a redeem request, then reports the result. The window
 * is sized like the other input dialogs: full screen on phones and fixed dimensions on tablets.
 * Submitting hides the keyboard, builds a semicolon-separated payload and sends the request
 * asynchronously with a "Sending..." toast. The callback closes the dialog first, then shows
 * either a success alert that can open a target section or a toast with the failure message.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.appconfig.AppConfig;

import melnevex.lib.data.RedeemInfo;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.BaseRequest;
import melnevex.lib.request.RequestCallback;
import melnevex.lib.request.Result;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.fragments.ScreenHolder;

public class RedeemCodeDialog extends Dialog {
    private EditText codeField;
    private TextView titleView;

    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button_ok) {
                submit();
            } else if (v.getId() == R.id.button_cancel) {
                dismiss();
            }
        }
    };


    public RedeemCodeDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_redeem_code_ok);

        // Phones fill the screen; tablets use the dialog_width and dialog_height dimension
        // resources.
        if (!AppConfig.isTablet) {
            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            getWindow().setLayout((int) getContext().getResources().getDimension(R.dimen.dialog_width), (int) getContext().getResources().getDimension(R.dimen.dialog_height));
        }

        initViews();
    }

    private void initViews() {
        codeField = findViewById(R.id.edit_code);
        titleView = findViewById(R.id.text_title);
        setTitle();

        Button cancel = findViewById(R.id.button_cancel);
        cancel.setOnClickListener(clickListener);
        Button submit = findViewById(R.id.button_ok);
        submit.setOnClickListener(clickListener);
    }

    private void setTitle() {
        // Replaces whatever title text the layout defines.
        titleView.setText("Special Code");
    }

    private void submit() {
        InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the request so the toasts and alert that follow are not
        // covered.
        in.hideSoftInputFromWindow(codeField.getWindowToken(), 0);

        // No issue code is sent from this dialog, and the request type is always "Redeem".
        sendRedeemRequest(null, codeField.getText().toString(), "Redeem");
    }

    private void sendRedeemRequest(String issueCode, String promotionCode, String type) {
        // A null issue code becomes empty so the payload always has three fields.
        issueCode = issueCode != null ? issueCode : "";
        // An empty code is rejected with a toast and the dialog stays open; no request is sent.
        if (promotionCode == null || promotionCode.isEmpty()) {
            Toast.makeText(getContext(), "Invalid promotionCode", Toast.LENGTH_SHORT).show();
            return;
        }

        String version = "1.0";
        // For example, a null issue code and the code ABC123 give "1.0;;ABC123".
        String data = version + ";" + issueCode + ";" + promotionCode;

        BaseRequest<RedeemInfo> req = AppSession.getInstance().getApiClient().redeemProduct(data, "", type);
        req.setCallback(new RequestCallback<RedeemInfo>() {
            @Override
            public void onResult(Result<RedeemInfo> result) {
                // Closing happens before the result is checked, so every outcome closes the
                // dialog; the toasts below still use its context.
                dismiss();

                // The outer check is for the request itself, the inner one for the redeem outcome;
                // each failure shows its own message.
                if (result.isSuccess()) {
                    RedeemInfo info = result.getData();
                    if (info.isSuccess()) {
                        ScreenHolder.getInstance().getScreen().setRefreshing(false, true);

                        // The success alert is shown on the shared tabs activity because this
                        // dialog has just been closed.
                        Resources resources = FragmentTabs.activity.getResources();
                        DialogHelper.showAlertDialog(FragmentTabs.activity, true, resources
                                        .getString(R.string.redeem_success_title),
                                info.getMessage(), resources.getString(R.string.redeem_positive),
                                resources.getString(R.string.redeem_negative), true, true,
                                new DialogHelper.PositiveClickListener() {
                                    @Override
                                    public void clickPositive() {
                                        // The positive button opens the section and item named by
                                        // the redeem_target resources.
                                        ScreenHolder.getInstance().getScreen().open(resources.getString(R.string.redeem_target_section), resources.getString(R.string.redeem_target_item));
                                    }
                                }, null);
                    } else {
                        Toast.makeText(getContext(), info.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled() {

            }
        });

        // The callback is set before execution so the result cannot be missed; the "Sending..."
        // toast appears at once, before any result.
        req.execute2(getContext());
        Toast.makeText(getContext(), "Sending...", Toast.LENGTH_SHORT).show();
    }
}
