package melnevex.libv3.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.app.BuildFlags;
import com.facebook.CallbackManager;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observer;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.AppUtils;
import melnevex.lib.DateHelper;
import melnevex.lib.PreferenceHelper;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.request.AppSession;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.RemovedItemInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.services.message.ListNotificationInfo;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.SharedPreferenceUtils;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.R;
import melnevex.libv3.model.PaymentDetail;
import melnevex.libv3.service.shop.payment.ObServicePaymentContext;
import melnevex.libv3.service.shop.payment.SmartClaimCore;
import melnevex.libv3.service.shop.payment.SmartPaymentAccessTokenCore;
import melnevex.libv3.ui.base.dialog.GuideFragment;
import melnevex.libv3.ui.base.dialog.PurchaseCartFragment;
import melnevex.libv3.ui.base.dialog.RegisterDialog;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.base.fragments.SettingsDialogFragment;
import melnevex.libv3.ui.item.MessageDialog;
import melnevex.libv3.ui.item.NotificationDialogFragment;
import melnevex.libv3.utilities.AlertHelper;
import melnevex.libv3.utilities.DeepLinkRouter;
import melnevex.libv3.utilities.PriceCalculator;
import melnevex.libv3.utilities.SettingsActivity;

public class FragmentTabs extends ObAppCompatActivity implements Observer {
    public static final String KEY_VIEW_RESTART = "viewRestart";
    public static final String KEY_REGISTRATION_ID = "registration_id";
    private static String currentSubtitle = "";
    public static final int REQUEST_CODE_SETTINGS = 1122;
    /**
     * State
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_DONE = 2;

    public static FragmentActivity currentActivity;
    private CallbackManager callbackManager;
    private ProgressDialog progressDialog;
    private DrawerMenu drawerMenu;
    private ListNotificationInfo notificationInfo;

    public static boolean needReloadHighlight = false;
    public static boolean needReloadPopular = false;
    public static boolean needReloadShop = false;
    public static boolean needReloadLibrary = false;
    public static boolean showHowToOnResume = false;
    public static boolean needReloadBuzz = false;
    public static boolean openedFromDeepLink = false;
    public static boolean isTabletLayout = false;
    public static boolean openedFromNotification = false;
    public static boolean isSessionChanged;
    public static boolean isPurchaseInProgress = false;
    public static String smartMsisdn = null;
    public static String cachedSmartAccessToken = null;
    private static ArrayList<String> titleStack = new ArrayList<>();
    private static ImageView logoImage;
    private static ImageView backButton;
    private static ImageView subtitleIcon;
    private static TextView titleView;
    private static TextView subtitleView;
    public static boolean isViewRestarted = false;
    private boolean isActivityReady = false;
    String[] shopModes = {"Buffet", "A-La-Carte"};
    public TabCallbacks tabCallbacks;
    private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);

    private void initLibrarySync() {
        List<RemovedItemInfo> listRemovedInfo = new ArrayList<>();
        List<String> itemIDs = (List<String>) (List) AppSession.getInstance().getStorage().getItemsOfType(1).getIds().getAll();
        for (String itemID : itemIDs) {
            listRemovedInfo.add(new RemovedItemInfo(itemID, 0));
        }

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient().getSyncService().requestInitSyncLibrary(AppSession.getInstance().getUserId(), UserManager.getInstance().getSession().getUser().getAuth().getAccessToken(), listRemovedInfo);
        spiceManager.execute(request, new RequestListener<ValueBooleanCore>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                hideLoading(false, false);
                if (spiceException != null && spiceException.getCause() != null && spiceException.getCause().toString() != null) {
                    DialogUtils.showToast(FragmentTabs.this, spiceException.getCause().toString(), Toast.LENGTH_LONG);
                }
            }
            @Override
            public void onRequestSuccess(ValueBooleanCore result) {
                syncResponse(result);
            }
            public void syncResponse(ValueBooleanCore result){
                hideLoading(false, false);
                if (result.getData().getValue()) {
                    PreferenceHelper.getUserPreferences(FragmentTabs.this, UserManager.getInstance().getSession().getUser().getUsername()).edit()
                            .putString("key_userlibrary_was_initsync", DateHelper.getCurrentDateTime()).apply();
                }
            }
        });
    }

    private void showQuickSettingDialog(String menuItemKey) {
        SettingsDialogFragment settingsDialogFragment = new SettingsDialogFragment(settingsCallback);
        settingsDialogFragment.show(getSupportFragmentManager(), "FRAGMENT_QUICK_SETTING_TAG");
        final String finalMenuItemKey = menuItemKey;

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!finalMenuItemKey.isEmpty()) {
                    settingsDialogFragment.selectMenuItemByTitle(finalMenuItemKey);
                }
            }
        });
    }

    private void showHowToMelnevexDialog() {
        GuideFragment mHowToDialog = new GuideFragment();
        mHowToDialog.show(getSupportFragmentManager(), "HowToMelnevexDialog");
    }

    private void showInfoDialog2() {
        RegisterDialog mMelnevexDialog = new RegisterDialog(this, shareNavigator);
        mMelnevexDialog.setCanceledOnTouchOutside(false);
        mMelnevexDialog.show();
    }

    private void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, FragmentTabs.REQUEST_CODE_SETTINGS);
    }

    private void handleMenuItem(String title) {

        if (title.equals(getApplicationContext().getResources().getString(R.string.menu_notice_title))) {
            showMessage(getApplicationContext().getResources().getString(R.string.menu_notice_message));
        } else if (title.equals(getApplicationContext().getResources().getString(R.string.menu_alert_title))) {
            showMessage(getApplicationContext().getResources().getString(R.string.menu_alert_message));
        } else if (title.equals(currentActivity.getResources().getString(R.string.menu_hint_title))) {
            showMessage(getApplicationContext().getResources().getString(R.string.menu_hint_message));
        }
    }

    private void showMessage(String message) {
        new AlertHelper(this).show(message);
    }

    private void showShoppingCart() {
        if (PurchaseCartFragment.CartStore.getItems().isEmpty()) {
            Toast.makeText(this.getApplication(), "Your Shopping Cart is empty.", Toast.LENGTH_SHORT).show();
            return;
        }

        PurchaseCartFragment.getInstance().show(((FragmentActivity) this).getSupportFragmentManager(), "");
    }

    private void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    private void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Change Title
     */
    public static void setTitle(String title) {
        subtitleView.setVisibility(View.GONE);
        if(BuildFlags.showSubtitleIcon) subtitleIcon.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        logoImage.setVisibility(View.GONE);
    }

    public static String getTitleText() {
        return FragmentTabs.titleView.getText().toString();
    }

    public static void setSubtitle(String subtitle) {
        subtitle = subtitle.toUpperCase();
        currentSubtitle = subtitle;
        subtitleView.setText(subtitle);
    }

    public static void pushTitle(String title) {
        titleStack.add(title);
    }

    /**
     * GET Subtitle
     */
    public static String getSubtitle() {
        return currentSubtitle;
    }

    /**
     * Restores the previous title.
     */
    public void popTitle() {
        try {
            int size = titleStack.size();
            if(size <= 1) {
                resetTitle();
                titleStack.clear();
                return;
            }
            String text = titleStack.get(size - 2);
            if(text.equals("")){
                resetTitle();
                titleStack.clear();
                return;
            }
            setTitle(text);
            titleStack.remove(size - 1);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            resetTitle();
            titleStack.clear();
        }
    }

    public static void clearTitleStack() {
        titleStack.clear();
    }

    public static void resetTitle() {
        subtitleView.setText(currentSubtitle);
        if (subtitleView.getText().toString().equals("")) {
            subtitleView.setVisibility(View.GONE);
            if(BuildFlags.showSubtitleIcon) subtitleIcon.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            if(BuildFlags.showSubtitleIcon) subtitleIcon.setVisibility(View.VISIBLE);
        }
        titleView.setVisibility(View.GONE);
        logoImage.setVisibility(View.VISIBLE);
    }

    /**
     * Smart Claim API
     */
    private void requestSmartPaymentToken(String clientTransID, String wapToken, final boolean isBossPromotion) {
        showProgressDialog();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest smartPaymentService = ObServicePaymentContext.getInstance().requestAccessToken(wapToken, clientTransID);
        spiceManager.execute(smartPaymentService, new RequestListener<SmartPaymentAccessTokenCore>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), "RequestAccessToken Fail.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(SmartPaymentAccessTokenCore smartPaymentAccessTokenCore) {
                onAccessToken(smartPaymentAccessTokenCore);
            }

            public void onAccessToken(SmartPaymentAccessTokenCore smartPaymentAccessTokenCore) {
                dismissProgressDialog();
                smartMsisdn = smartPaymentAccessTokenCore.getResult().getMsisdn();
                if (smartPaymentAccessTokenCore.getResult().isSuccess()) {
                    if (isBossPromotion) {
                        String AccToken = smartPaymentAccessTokenCore.getResult().getToken();
                        cachedSmartAccessToken = AccToken;
                        // The cached token is dropped after 25 minutes.
                        new CountDownTimer(1500000, 1500000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                cachedSmartAccessToken = null;
                            }
                        }.start();
                    }
                    requestSmartClaim2(smartPaymentAccessTokenCore.getResult().getToken(), clientTransID);
                } else {
                    Toast.makeText(getApplicationContext(), "RequestAccessToken Not Success.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void requestSmartClaim2(String accessToken, String clientTransID) {
        showProgressDialog();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest smartClaimRequest = ObServicePaymentContext.getInstance().requestSmartClaim(UserManager.getInstance().getSession().getUser().getHeader().getToken(), accessToken, clientTransID);
        spiceManager.execute(smartClaimRequest, new RequestListener<SmartClaimCore>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), "RequestClaim Fail.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(SmartClaimCore smartClaimCore) {
                onClaim(smartClaimCore);
            }

            public void onClaim(SmartClaimCore smartClaimCore) {
                dismissProgressDialog();
                if (smartClaimCore.getResult().isSuccess()) {
                    onPurchaseSuccess("SMART", clientTransID);
                } else {
                    Toast.makeText(FragmentTabs.this, smartClaimCore.getResult().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showProgressDialog() {
        progressDialog = ProgressDialog.show(this, "Loading", "Loading, Please wait...");
    }

    public void dismissProgressDialog() {
        if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        /**
         * After Payment Result.
         */
        handlePaymentResult(requestCode, resultCode, data);

        Log.i("MelnevexGCM", "requestCode :" + requestCode);
        Log.i("MelnevexGCM", "resultCode :" + resultCode);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if(showHowToOnResume && isFirstRun()) {
            showHowToMelnevexDialog();
        }
    }

    private void handlePaymentResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if ("key_audio".equals(data.getStringExtra("key_url_type_link"))) {
                    AudioBookInfo bookInfo = new AudioBookInfo();
                    if (data.getSerializableExtra("key_intent_put_extra_obaudiobookinfo") != null) {
                        bookInfo = (AudioBookInfo) data.getSerializableExtra("key_intent_put_extra_obaudiobookinfo");
                    }
                    openAudioBook(data.getStringExtra("key_urllink"), "Search", bookInfo);
                } else {
                    DeepLinkRouter.open(data.getStringExtra("key_urllink"), null, 0, currentActivity, spiceManager, 0, false);
                }
            }
        } else if (requestCode == 101 || requestCode == 102) {
            if (data != null) {
                String paymentDetail = data.getExtras().getString("data_result");
                String paymentId = data.getExtras().getString("inv");
                if (paymentDetail != null) {
                    if (paymentDetail.contains("Melnevex Paymant Result: ")) {
                        if (paymentDetail.contains("Payment Success")) {
                            onPurchaseSuccess("WEB_TH", paymentId);
                        } else if (paymentDetail.contains("Payment Pending")) {
                            savePurchaseLogs("WEB_TH");
                            showTransactionDialog("Transaction created successful.", getString(R.string.transaction_pending_message));
                        } else if (paymentDetail.contains("Payment Failed")) {
                            // A failed payment leaves the cart as it is.
                        }
                    } else if (paymentDetail.contains("data_noresult")) {
                        // Dialog Cancel with Remove
                        showPaymentFailure("WEB_TH");
                    }
                }
            }
        } else if (requestCode == 103) {
            if (data != null) {
                String paymentDetail = data.getExtras().getString("data_result");
                boolean resultBoolean = data.getBooleanExtra("purchase_result", false);
                if (resultBoolean) {
                    removePurchaseItems("COUNTER_SERVICE");
                    showTransactionDialog("Transaction created successful.", getString(R.string.transaction_pending_message));
                } else if (!TextUtils.isEmpty(paymentDetail) && paymentDetail.contains("data_noresult")) {
                    showPaymentFailure("COUNTER_SERVICE");
                }
            }
        } else if (requestCode == 104) {
            if (data != null) {
                boolean resultBoolean = data.getBooleanExtra("purchase_result", false);
                String paymentId = data.getStringExtra("inv");
                if (resultBoolean) {
                    onPurchaseSuccess("OMISE", paymentId);
                }
            }
        } else if (requestCode == 404) {
            if (data != null) {
                boolean resultBoolean = data.getBooleanExtra("purchase_result", false);
                String paymentId = data.getStringExtra("inv");
                if (resultBoolean) {
                    onPurchaseSuccess("WEB_MY", paymentId);
                }
            }
        } else if (requestCode == 203 || requestCode == 204 || requestCode == 205) {
            if (resultCode == 207) {
                boolean resultBoolean = data.getExtras().getBoolean("purchase_result");
                String resulfAuth = data.getExtras().getString("authrize_result");
                String clientTransID = data.getExtras().getString("transactionid_result");
                final String purchaseResult = data.getExtras().getString("purchase_message_result");
                if (resultBoolean) {
                    requestSmartPaymentToken(clientTransID, resulfAuth, false);
                } else {
                    Toast.makeText(getApplicationContext(), purchaseResult, Toast.LENGTH_LONG).show();
                }
                return;
            }
            if (resultCode == 208) {
                boolean resultBoolean = data.getExtras().getBoolean("purchase_result");
                String resulfAuth = data.getExtras().getString("authrize_result");
                String clientTransID = data.getExtras().getString("transactionid_result");
                final String purchaseResult = data.getExtras().getString("purchase_message_result");
                if (resultBoolean) {
                    requestSmartPaymentToken(clientTransID, resulfAuth, true);
                } else {
                    Toast.makeText(getApplicationContext(), purchaseResult, Toast.LENGTH_LONG).show();
                }
                return;
            }
        } else if (requestCode == 201 || requestCode == 202 || requestCode == 206) {
            if (resultCode == 202 || resultCode == 206) {
                boolean resultBoolean = data.getExtras().getBoolean("purchase_result");
                final String purchaseResult = data.getExtras().getString("purchase_message_result");
                String paymentId = data.getExtras().getString("inv");
                if (resultBoolean) {
                    onPurchaseSuccess("WEB_PHP", paymentId);
                } else {
                    Toast.makeText(getApplicationContext(), purchaseResult, Toast.LENGTH_LONG).show();
                }
                return;
            }
            if (data != null) {
                String paymentDetail = data.getExtras().getString("data_result");
                if (paymentDetail != null) {
                    if (paymentDetail.contains("Dragonpay - Offline Banking Payment")) {
                        removePurchaseItems("WEB_PHP");
                        showTransactionDialog("Transaction created successful.", getString(R.string.transaction_offline_banking_message));
                    } else if (paymentDetail.contains("data_noresult")) {
                        showPaymentFailure("WEB_PHP");
                    }
                }
            }
        } else if (requestCode == 301) {
            if (resultCode == Activity.RESULT_OK) {
                boolean resultBoolean = data.getBooleanExtra("purchase_result", false);
                String paymentId = data.getStringExtra("inv");
                if (resultBoolean) {
                    onPurchaseSuccess("WEB_VN", paymentId);
                }
            }
        } else if (requestCode == 403) {
            boolean resultBoolean = data.getExtras().getBoolean("purchase_result");
            final String purchaseResult = data.getExtras().getString("purchase_message_result");
            String paymentId = data.getExtras().getString("inv");
            if (resultBoolean) {
                onPurchaseSuccess("WEB_PHP", paymentId);
            } else {
                Toast.makeText(getApplicationContext(), purchaseResult, Toast.LENGTH_LONG).show();
            }
            return;
        }
        /**
         * Find Fragment by TAG.
         */
        try {
            Fragment myFragment = getSupportFragmentManager().findFragmentByTag("USER_PROFILE_DIALOG_FRAGMENT_TAG");
            if (myFragment != null) {
                myFragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ex) {

        }
        try {
            Fragment myFragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_QUICK_SETTING_TAG");
            if (myFragment != null) {
                myFragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ex) {

        }
    }

    private void onPurchaseSuccess(String paymentChannelName, String paymentId) {
        ScreenHolder.getInstance().getScreen().setRefreshing(false, false);
        AppSession.getInstance().getStorage().setLoggedIn(false);
        trackPurchase(paymentChannelName, paymentId);
        savePurchaseLogs(paymentChannelName);
        removePurchaseItems(paymentChannelName);
        showTransactionDialog("Thank you.", getString(R.string.purchase_thank_you_message));
    }

    private void savePurchaseLogs(String paymentChannelName) {
        List<PurchaseCartFragment.CartItem> cartItemList = (List) PurchaseCartFragment.CartStore.getItemsByChannel().get(paymentChannelName);
        if (cartItemList != null && !cartItemList.isEmpty()) {
            for (PurchaseCartFragment.CartItem cartItem : cartItemList) {
                PaymentDetail paymentDetail = new PaymentDetail(cartItem, DateHelper.getCurrentDateTime());
                SharedPreferenceUtils.saveLogPurchaseSucccess(this, UserManager.getInstance().getSession().getUser().getUsername(), paymentChannelName, paymentDetail);
            }
        }
    }

    private void trackPurchase(String paymentChannelName, String paymentId) {
        com.google.android.gms.analytics.d_2.f_2 transaction = new com.google.android.gms.analytics.d_2.f_2();
        if (!TextUtils.isEmpty(paymentId)) {
            List<PurchaseCartFragment.CartItem> cartItemList = (List) PurchaseCartFragment.CartStore.getItemsByChannel().get(paymentChannelName);
            if (cartItemList != null && !cartItemList.isEmpty()) {
                for (PurchaseCartFragment.CartItem cartItem : cartItemList) {
                    String itemType = AppUtils.getItemCategory(cartItem.getType());
                    transaction.a(((AnalyticsApplication) MelnevexConfig.getInstance().getContext()).createItem(cartItem.getItemId(), cartItem.getTitle(), itemType, cartItem.getPrice(), 1));
                }
                double totalWithTax = PriceCalculator.getInstance().getTotalWithTax(cartItemList);
                transaction.a(((AnalyticsApplication) MelnevexConfig.getInstance().getContext()).createProduct(paymentId, totalWithTax, paymentChannelName));
                ((AnalyticsApplication) MelnevexConfig.getInstance().getContext()).sendTransaction(transaction, cartItemList.get(0).getStoreName());
            }
        }
    }

    private void removePurchaseItems(String paymentChannelName) {
        if (PurchaseCartFragment.CartStore.getItemsByChannel().get(paymentChannelName) != null && !((List) PurchaseCartFragment.CartStore.getItemsByChannel().get(paymentChannelName)).isEmpty()) {
            PurchaseCartFragment.CartStore.getItems().removeAll((Collection) PurchaseCartFragment.CartStore.getItemsByChannel().get(paymentChannelName));
        }

        PurchaseCartFragment.CartStore.getChannelStates().remove(paymentChannelName);
    }

    private void clearAllPurchases() {
        PurchaseCartFragment.CartStore.getItems().clear();
        PurchaseCartFragment.CartStore.getSelections().clear();
        PurchaseCartFragment.CartStore.reset();
        PurchaseCartFragment.CartStore.getChannelStates().clear();
    }

    private void showTransactionDialog(String title, String message) {
        DialogHelper.showDialog(this, false, title, message, getResources().getString(R.string.dialog_positive_label), "", false, true, null, null);
    }

    private void showAccountDialog() {
        MessageDialog mMessageDialog = new MessageDialog(false, settingsCallback, spiceManager, this);
        mMessageDialog.show(getSupportFragmentManager(), "");
    }

    private void showProfile() {
        if (!UserManager.getInstance().getSession().isSignedIn()) {
            Toast.makeText(this, "Please login first.", Toast.LENGTH_SHORT).show();
            showLoginDialog(false);
        } else {
            NotificationDialogFragment.newInstance(notificationInfo, notificationListener).show(getSupportFragmentManager(), "");
        }
    }

    /**
     * PAYMENT Result.
     */
    private void showPaymentFailure(final String paymentChannelName) {
        final Resources res = getResources();
        final String title = "";
        final String message = res.getString(R.string.payment_cancel_message);
        final String positiveLabel = res.getString(R.string.payment_cancel_confirm);

        DialogHelper.PositiveClickListener mPositiveListener = new DialogHelper.PositiveClickListener() {
            @Override
            public void clickPositive() {
                removePurchaseItems(paymentChannelName);
                Toast.makeText(getApplicationContext(), res.getString(R.string.cart_items_removed), Toast.LENGTH_LONG).show();
            }
        };

        DialogHelper.NegativeClickListener mNegativeClickListener = new DialogHelper.NegativeClickListener() {
            @Override
            public void clickNegative() {

            }
        };

        DialogHelper.showDialog(this, true, title, message, positiveLabel, res.getString(R.string.payment_cancel_dismiss), false, true, mPositiveListener, mNegativeClickListener);
    }
}
