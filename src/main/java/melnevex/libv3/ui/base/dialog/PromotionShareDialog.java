/*
 * Shows a promotion's title, subtitle, detail text and cover image, with a button that shares the
 * promotion to Facebook and two controls that close it. All data comes from constructor fields,
 * and onCreate closes the dialog when there is no promotion. onCreateView sets up the window,
 * wraps the inflated layout in an id-bearing FrameLayout, then binds views, attaches listeners and
 * fills the content, in that order. It also holds a redeem routine, which sends a promotion code
 * and reports the outcome through alerts and toasts, and a builder for a SignInDialog carrying a
 * pending result.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.appconfig.AppConfig;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.lib.ScreenUtils;
import melnevex.lib.data.RedeemInfo;
import melnevex.lib.share.ShareHelper;
import melnevex.lib.ookbeeme.service.account2.ShareInfo;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.BaseRequest;
import melnevex.lib.request.RequestCallback;
import melnevex.lib.request.Result;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.R;
import melnevex.libv3.callback.ShareListener;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.utilities.AppResourceUtils;

public class PromotionShareDialog extends DialogFragment {

    private static final String TAG = "PromotionShareBookDialog";
    /**
     * Public tag under which callers can add or look up this dialog.
     */
    public static final String DIALOG_TAG = "PROMOTIONSHAREBOOKDIALOG__DIALOG_FRAGMENT_TAG";

    // Data
    private final ShareInfo promotionInfo;
    private final FragmentActivity hostActivity;
    private String promotionCode;
    private boolean fromPurchase;

    // Views
    private View contentView;
    private ImageView coverImage;
    private TextView titleText;
    private TextView messageText;
    private TextView footerText;

    private Button shareButton;
    private Button closeButton;

    private ImageView dismissIcon;
    private FrameLayout container;

    private ShareListener purchaseListener;

    // Callback
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            if (viewId == shareButton.getId()) {
                shareToFacebook();
            } else if (viewId == closeButton.getId()) {
                DialogUtils.dismissFragment(PromotionShareDialog.this, true);
            } else if (viewId == dismissIcon.getId()) {
                DialogUtils.dismissFragment(PromotionShareDialog.this, true);
            }
        }
    };

    /**
     * The constructor arguments are kept only in fields and are not saved in arguments. After the
     * system recreates the dialog they will be null, and the dialog closes.
     */
    public PromotionShareDialog() {
        this(null, null, null, null, false);
    }

    public PromotionShareDialog(ShareInfo promotionInfo, String promotionCode, FragmentActivity activity, ShareListener purchaseListener, boolean fromPurchase) {
        this.promotionInfo = promotionInfo;
        this.hostActivity = activity;
        this.promotionCode = promotionCode;
        this.purchaseListener = purchaseListener;
        this.fromPurchase = fromPurchase;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle has to come before super.onCreate to take effect. When AppConfig keeps the
        // default dialog size, no style is set and the fragment's default style is used.
        int style = DialogFragment.STYLE_NO_FRAME, theme = 0;

        if (!AppConfig.keepDefaultDialogSize) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                theme = android.R.style.Theme_Dialog;
            } else {
                theme = android.R.style.Theme_Holo_Light;
            }
            setStyle(style, theme);
        }
        super.onCreate(savedInstanceState);
        // A dialog recreated by the system has no promotion data, so it closes itself.
        if (promotionInfo == null) {
            dismiss();
        }
    }

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void redeemPromotion(String token, String promotionCode, String deviceId) {
        final MessageDialogHelper messageDialog = new MessageDialogHelper(this.hostActivity);

        // A missing token becomes an empty string. With token "abc" and code "P1", the payload is
        // "1.0;abc;P1".
        if (token == null) {
            token = "";
        }

        // A null or empty code sends nothing and shows only a toast.
        if (promotionCode != null && !promotionCode.isEmpty()) {

            String tagPayload = "1.0" + ";" + token + ";" + promotionCode;

            BaseRequest<RedeemInfo> redeemReq = AppSession.getInstance().getApiClient().redeemProduct(tagPayload , "", deviceId);

            redeemReq.setCallback(
                new RequestCallback<RedeemInfo>() {

                    @Override
                    public void onCancelled() {
                        messageDialog.show(
                            false,
                            AppResourceUtils.getStringOrDefault(
                                PromotionShareDialog.this.getActivity(),
                                R.string.redeem_progress
                            )
                        );
                    }

                    @Override
                    public void onResult(Result<RedeemInfo> result) {
                        // On any result, the message dialog is hidden and this dialog closed
                        // before the outcome is reported. For that reason the success alert uses
                        // FragmentTabs.activity and the toasts use hostActivity.
                        messageDialog.hide();

                        //  dismiss
                        DialogUtils.dismissFragment(PromotionShareDialog.this, true);

                        // There are two failure levels: a failed request shows the result's
                        // message, and a redeem rejected by the server shows the RedeemInfo
                        // message.
                        if (result.isSuccess()) {
                            RedeemInfo redeemInfo = result.getData();

                            if (redeemInfo.isSuccess()) {
                                // On success, the current screen is refreshed and
                                // AppConfig.redeemCompleted is set. The alert's positive button
                                // opens a follow-up info alert on that screen.
                                ScreenHolder.getInstance().getScreen().setRefreshing(false, true);

                                final Resources resources = FragmentTabs.activity.getResources();
                                DialogHelper.showAlertDialog(
                                    FragmentTabs.activity,
                                    true,
                                    resources.getString(R.string.redeem_success_title),
                                    redeemInfo.getMessage(),
                                    resources.getString(R.string.redeem_success_positive),
                                    resources.getString(R.string.redeem_success_negative),
                                    true,
                                    true,
                                    new DialogHelper.PositiveClickListener() {
                                        @Override
                                        public void clickPositive() {
                                            ScreenHolder.getInstance().getScreen().showAlert(resources.getString(R.string.redeem_info_title), resources.getString(R.string.redeem_info_message));
                                        }
                                    },
                                    null
                                );

                                AppConfig.redeemCompleted = true;

                            } else {
                                Toast.makeText(PromotionShareDialog.this.hostActivity, redeemInfo.getMessage(), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(PromotionShareDialog.this.hostActivity, result.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }
            );

            // The request runs asynchronously, so the "Sending..." toast normally appears before
            // the callback.
            redeemReq.execute2(this.hostActivity);

            Toast.makeText(
                this.hostActivity,
                "Sending...",
                Toast.LENGTH_SHORT
            ).show();

        } else {
            Toast.makeText(
                this.hostActivity,
                "Invalid promotionCode",
                Toast.LENGTH_SHORT
            ).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The no-title feature is requested before the dialog receives its content view, which
        // Window requires for feature requests.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialog_animation; // set the animation
        // The window is stretched to full screen only when onCreate also applied the theme, so
        // both steps follow the same flag.
        if (!AppConfig.keepDefaultDialogSize) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        this.container = new FrameLayout(this.hostActivity);
        this.container.setId(R.id.promotion_share_container);
        contentView = inflater.inflate(R.layout.dialog_promotion_share, null);

        // Touches outside the content do not close the dialog; only the close button and the close
        // icon do.
        getDialog().setCanceledOnTouchOutside(false);

        this.container.addView(contentView);
        setupViews();

        return this.container;
    }

    private void setupViews() {
        // Binding must come first, because both the listeners and the content fill use the view
        // fields.
        bindViews();

        // set click listener
        setClickListeners();

        // fill the content
        fillContent();
    }

    private void bindViews() {
        titleText = (TextView) contentView.findViewById(R.id.promotion_title);
        messageText = (TextView) contentView.findViewById(R.id.promotion_subtitle);
        footerText = (TextView) contentView.findViewById(R.id.promotion_detail);

        shareButton = (Button) contentView.findViewById(R.id.promotion_share);
        closeButton = (Button) contentView.findViewById(R.id.promotion_close);

        coverImage = (ImageView) contentView.findViewById(R.id.promotion_cover);

        dismissIcon = (ImageView) contentView.findViewById(R.id.promotion_close_icon);

        // The value from getScreenHeightDp is run through dpToPx and halved to give the cover's
        // maximum height. This is skipped when the fragment is not attached.
        if (getActivity() != null) {
            int screenHeight = ScreenUtils.getScreenHeightDp(getActivity());
            int boundaryHeight = ScreenUtils.dpToPx(screenHeight, getActivity());
            int finalHeight = boundaryHeight / 2;
            coverImage.setMaxHeight(finalHeight);
        }
    }

    private void setClickListeners() {
        dismissIcon.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
    }

    private void fillContent() {
        titleText.setText(promotionInfo.getTitle());
        messageText.setText(promotionInfo.getSubTitle());
        footerText.setText(promotionInfo.getDetail());
        ImageLoader.getInstance().displayImage(promotionInfo.getCoverUrl(), coverImage);
    }

    private void showResultDialog(boolean success, String message) {
        // The pending result and the promotion are handed to a SignInDialog, which cannot be
        // closed by touching outside it.
        final SignInDialog resultDialog = new SignInDialog(getActivity(), purchaseListener, true);
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.setPendingCallback(success, message, promotionInfo);
        resultDialog.show();
    }

    private void shareToFacebook() {
        // The text is "title - subtitle", and the link is the promotion's share link parsed as a
        // Uri. None of the callback branches changes this dialog's state, so it stays open
        // whatever the share outcome.
        ShareHelper shareHelper = new ShareHelper(getActivity(), 999);

        shareHelper.share(
                promotionInfo.getTitle()+ " - " + promotionInfo.getSubTitle(), null,
                promotionInfo.getCoverUrl(), Uri.parse(promotionInfo.getShareLink()),
                new FacebookCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        // The result is cast to Sharer.Result and passed to onShareResult, whose
                        // body is empty.
                        onShareResult((Sharer.Result) result);
                    }

                    public void onShareResult(Sharer.Result result){
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }

                }
        );
    }
}
