/*
 * Collects a redeem code and an optional promotion code, sends them in one redeem request, and
 * reports the outcome. The dialog closes as soon as any result comes back. A successful redeem
 * refreshes the current screen, offers to open the redeem page, calls the subclass's
 * onCodeRedeemed and sets AppConfig.codeRedeemed. Failures show the server's message in a toast.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appconfig.AppConfig;

import melnevex.lib.data.RedeemInfo;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.RequestCallback;
import melnevex.lib.request.Result;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.fragments.ScreenHolder;

public abstract class RedeemCodeDialog2 extends Dialog {

    private EditText codeInput;
    private EditText promoInput;
    private TextView titleText;
    private ImageView logoView;
    private Activity activity;

    public abstract void onCodeRedeemed(String promotionCode, String code);

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.button_submit) {
                submitCode();
            } else if (view.getId() == R.id.button_cancel) {
                dismiss();
            }
        }
    };

    public RedeemCodeDialog2(Activity activity) {
        super(activity);
        this.activity = activity;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_redeem_code);
        // Phones get a full-screen window; tablets get a fixed size from dimension resources.
        if (!AppConfig.isTablet) {
            this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            this.getWindow().setLayout((int) this.getContext().getResources().getDimension(R.dimen.redeem_dialog_width), (int) this.getContext().getResources().getDimension(R.dimen.redeem_dialog_height));
        }
        initViews();
    }

    private void initViews() {
        codeInput = (EditText) findViewById(R.id.edit_code);
        promoInput = (EditText) findViewById(R.id.edit_promotion_code);
        titleText = (TextView) findViewById(R.id.text_title);
        // The title text is set in applyTitle, but its view stays hidden.
        titleText.setVisibility(View.GONE);
        logoView = (ImageView) findViewById(R.id.image_logo);
        applyTitle();
        ((Button) findViewById(R.id.button_cancel)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.button_submit)).setOnClickListener(clickListener);
    }

    private void applyTitle() {
        titleText.setText("Special Code");
    }

    /**
     * Hides the keyboard before sending, so the toasts that follow are not covered.
     */
    private void submitCode() {
        InputMethodManager imp = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imp.hideSoftInputFromWindow(codeInput.getWindowToken(),0);
        redeem(promoInput.getText().toString(),codeInput.getText().toString(),"Redeem");
    }
    private void redeem(String promotionCode, final String code, String type){
        if(promotionCode==null)promotionCode="";
        // An empty code shows a toast and leaves the dialog open for another try.
        if(code==null || code.isEmpty()){
            Toast.makeText(getContext(), "Invalid promotionCode",Toast.LENGTH_SHORT).show();
        }else {
            // Fields are joined with semicolons after a fixed leading value. An empty promotion
            // code with code "ABC" gives "1.0;;ABC".
            String param = "1.0;"+promotionCode+";"+code;
            // promotionCode may be reassigned above, so it is not effectively final; this final
            // copy lets the callback use it.
            final String savePromo = promotionCode;
            melnevex.lib.request.BaseRequest<RedeemInfo> request = AppSession.getInstance().getApiClient().redeemProduct(param, "", type);
            request.setCallback(new RequestCallback<RedeemInfo>() {
                @Override
                public void onResult(Result<RedeemInfo> result) {
                    // Resources come from the static FragmentTabs.activity, not from this dialog's
                    // context.
                    final Resources res = FragmentTabs.activity.getResources();
                    // The dialog is dismissed before the result is checked, so a failed code has
                    // to be entered again in a new dialog.
                    dismiss();
                    if(result.isSuccess()){
                        RedeemInfo info = result.getData();
                        if(info.isSuccess()){
                            ScreenHolder.getInstance().getScreen().setRefreshing(false, true);
                            DialogHelper.showAlertDialog(activity, true, res.getString(R.string.redeem_success_title), info.getMessage(), res.getString(R.string.redeem_success_positive), res.getString(R.string.redeem_success_negative), true, true,
                                    new DialogHelper.PositiveClickListener() {
                                        @Override
                                        public void clickPositive () {
                                            ScreenHolder.getInstance().getScreen().open(res.getString(R.string.redeem_page_title), res.getString(R.string.redeem_page_tag));
                                        }
                                    }, null);
                            // The subclass is notified after the success alert is shown and before
                            // the global redeemed flag is set.
                            onCodeRedeemed(savePromo,code);
                            AppConfig.codeRedeemed = true;
                        }else {
                            Toast.makeText(getContext(), info.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(getContext(), result.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }
                @Override
                public void onCancelled() {
                }
            });
            request.execute2(getContext());
            // Shown right after execute2 is called, while the result is still pending.
            Toast.makeText(getContext(), "Sending...",Toast.LENGTH_SHORT).show();
        }
    }

}
