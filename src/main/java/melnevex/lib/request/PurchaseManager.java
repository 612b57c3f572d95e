/*
 * Runs a purchase flow as chained asynchronous requests, each started from the previous one's
 * callback. verifyMobile reads the detected number and calls checkPurchase, which leads either to
 * requestAccessToken or to fetchVerifyToken and then submitTac with a code the caller supplies.
 * Both paths cache a token for under twenty minutes. checkRedeem then calls reservePurchase and,
 * when needed, verifyPurchase. redeemTransaction writes a transaction file before redeeming, so
 * redeemSavedFiles can retry it later. Failures show a toast and reach the listener through
 * finishVerifying.
 */
package melnevex.lib.request;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import melnevex.lib.R;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.MobileDetectClientInfo;
import melnevex.lib.data.RedeemInfo;
import melnevex.lib.data.TransactionStorage;
import melnevex.lib.ui.listener.BooleanCallback;

public class PurchaseManager {

    public static final int INVALID_CODE = -1;
    public static final int CODE_ZERO = 0;
    public static final int CODE_ONE = 1;
    /**
     * The token, its timestamp, the verifying flag, transaction id, book code and status code are
     * static, so every PurchaseManager instance reads and overwrites the same values.
     */
    private static String cachedToken;
    private static long cacheTimestamp;
    private static boolean verifying;
    private static String transactionId;
    private static String bookCode;
    /**
     * Stays -1, the same value as INVALID_CODE, until a check returns a numeric message.
     */
    private static int statusCode = -1;
    /**
     * Action selectors for checkPurchase: 0 leads to requestAccessToken and 1 leads to
     * fetchVerifyToken.
     */
    public static int ACTION_VERIFY = 0;
    public static int ACTION_REDEEM = 1;
    private Context context;
    private PurchaseCallback listener;

    /**
     * Holds the message returned by sendOtp; submitTac sends it back together with the caller's
     * code.
     */
    private String verifyToken;

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isVerifying() {
        return verifying;
    }

    public PurchaseManager(Context context) {
        this.context = context;
    }


    public String getBookCode() {
        return bookCode;
    }

    /**
     * A token counts as valid for under 20 whole minutes after caching, because the division
     * truncates. At 19 min 59 s the result is 19 and the token is valid. At 20 min the result is
     * 20, so the token is cleared and false is returned.
     */
    public boolean isTokenValid() {
        if (cachedToken != null) {
            long stamp = System.currentTimeMillis();
            long elapsed = stamp - cacheTimestamp;
            int expireIn = (int) (elapsed / 1000 / 60);

            if (expireIn < 20) {
                return true;
            }

            cachedToken = null;
        }

        return false;
    }

    public void verifyMobile(final BooleanCallback callback) {
        // Uses the session's API client, so AppSession.init must have run first.
        BaseRequest<MobileDetectClientInfo> request = AppSession.getInstance().getApiClient().getMobileDetectClientInfo();
        request.setCallback(new RequestCallback<MobileDetectClientInfo>() {
                                @Override
                                public void onResult(Result<MobileDetectClientInfo> result) {
                                    if (result.isSuccess()) {
                                        MobileDetectClientInfo data = result.getData();
                                        String msisdn = data.getMSISDN();

                                        // An empty MSISDN ends the flow. Otherwise the detected
                                        // number itself is passed as checkPurchase's bookCode
                                        // argument, with ACTION_VERIFY.
                                        if (msisdn.equals("")) {
                                            callback.onFalse();

                                            finishVerifying();
                                        } else {
                                            callback.onTrue();

                                            checkPurchase(msisdn, ACTION_VERIFY);
                                        }
                                    } else {
                                        showMessage("Verified operation fail : " + result.getMessage());
                                        finishVerifying();
                                    }
                                }

                                @Override
                                public void onCancelled() {

                                }
                            }
        );

        // The flag is raised before execute2, so isVerifying already returns true while the
        // request runs.
        verifying = true;
        request.execute2(context);
    }

    /**
     * The listener is called without a null check, so setListener must be called before any
     * request in this class reaches this point.
     */
    private void finishVerifying() {
        verifying = false;
        listener.onVerifyFailed();
    }

    private void showMessage(String m) {
        Toast.makeText(context, m, Toast.LENGTH_LONG).show();
    }


    public void checkPurchase(String bookCode, final int action) {
        // Writes the static bookCode, which every later request in the flow reads.
        this.bookCode = bookCode;
        BaseRequest<ApiResult> request = DirectChargingHolder.getInstance().getClient().checkNumber(PurchaseManager.bookCode);

        request.setCallback(new RequestCallback<ApiResult>() {
            @Override
            public void onResult(Result<ApiResult> result) {
                if (!result.isSuccess()) {
                    showMessage(result.getMessage());
                    finishVerifying();
                    return;
                }

                ApiResult r = result.getData();

                String code = r.getMessage();
                if (code == null) {
                    showMessage(result.getMessage());
                    finishVerifying();
                    return;
                }

                // A non-numeric message leaves statusCode at its previous value.
                try {
                    statusCode = Integer.parseInt(code);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (r.isSuccess()) {
                    if (action == ACTION_VERIFY) {
                        requestAccessToken();
                    } else if (action == ACTION_REDEEM) {
                        fetchVerifyToken();
                    }
                } else {
                    showMessage(r.getMessage());
                }

                // Runs on every remaining path, including after a follow-up request has been
                // started above.
                finishVerifying();
            }

            @Override
            public void onCancelled() {

            }
        });

        request.execute2(context);
    }

    public void fetchVerifyToken() {
        // Calls sendOtp for the static bookCode. On success the returned message becomes
        // verifyToken and onCodeReady fires if a listener is set; on failure the codeRequestFailed
        // string is shown.
        BaseRequest<ApiResult> request = DirectChargingHolder.getInstance().getClient().sendOtp(bookCode);
        request.setCallback(new RequestCallback<ApiResult>() {
            @Override
            public void onResult(Result<ApiResult> result) {
                if (!result.isSuccess()) {
                    showMessage(result.getMessage());
                    finishVerifying();
                    return;
                }

                ApiResult apiResult = result.getData();
                if (apiResult.isSuccess()) {
                    verifyToken = apiResult.getMessage();

                    if (listener != null)
                        listener.onCodeReady();
                } else {
                    showMessage(context.getResources().getString(R.string.codeRequestFailed));
                }

                finishVerifying();
            }

            @Override
            public void onCancelled() {

            }
        });
        request.execute2(context);
    }

    public void setListener(PurchaseCallback listener) {
        this.listener = listener;
    }

    private void requestAccessToken() {
        // Fetches the token through a PasskeyRequest parsed by PassKeyParser rather than the
        // direct-charging client. On success it stores the token with the current time, which
        // isTokenValid measures from.
        PasskeyRequest<String> request = new PasskeyRequest<String>(new PassKeyParser());
        request.setCallback(new RequestCallback<String>() {

            @Override
            public void onResult(Result<String> result) {
                if (result.isSuccess()) {
                    PurchaseManager.cachedToken = result.getData();
                    long stamp = System.currentTimeMillis();
                    PurchaseManager.cacheTimestamp = stamp;
                    listener.onTokenReady();
                } else {
                    showMessage(result.getMessage());
                    finishVerifying();
                }

            }

            @Override
            public void onCancelled() {

            }
        });

        request.execute2(context);
    }

    /**
     * Needs bookCode and verifyToken from checkPurchase and fetchVerifyToken. On success the
     * returned message becomes the cached token, timestamped as in requestAccessToken.
     */
    public void submitTac(String tac) {
        BaseRequest<ApiResult> request = DirectChargingHolder.getInstance().getClient().getPasskey(bookCode, verifyToken,
                tac);
        request.setCallback(new RequestCallback<ApiResult>() {

            @Override
            public void onResult(Result<ApiResult> result) {
                if (!result.isSuccess()) {
                    showMessage(result.getMessage());
                    finishVerifying();
                    return;
                }

                ApiResult apiResult = result.getData();

                if (apiResult.isSuccess()) {
                    PurchaseManager.cachedToken = apiResult.getMessage();
                    long stamp = System.currentTimeMillis();
                    PurchaseManager.cacheTimestamp = stamp;
                    listener.onTokenReady();
                } else {
                    showMessage(apiResult.getMessage());
                    finishVerifying();
                }

            }

            @Override
            public void onCancelled() {

            }
        });

        request.execute2(context);
    }

    /**
     * Sends the static bookCode and cachedToken together with the receipt, so a token must already
     * be cached.
     */
    public void checkRedeem(String receipt) {
        BaseRequest<ApiResult> request = DirectChargingHolder.getInstance().getClient().reservePurchase(bookCode,
                cachedToken, receipt);
        request.setCallback(new RequestCallback<ApiResult>() {

            @Override
            public void onResult(Result<ApiResult> result) {
                if (result.isSuccess()) {
                    ApiResult apiResult = result.getData();

                    if (apiResult.isSuccess()) {
                        // If the data equals "purchased" in any letter case, the transaction goes
                        // straight to redemption; any other value goes through verifyPurchase
                        // first. In both cases the message is the transaction id.
                        if (apiResult.getData().toLowerCase().equals("purchased")) {
                            transactionId = apiResult.getMessage();
                            redeemTransaction(transactionId);
                        } else {
                            transactionId = apiResult.getMessage();
                            verifyPurchase(transactionId);
                        }
                    } else {
                        showMessage(apiResult.getMessage());
                        finishVerifying();
                    }
                } else {
                    showMessage(result.getMessage());
                    finishVerifying();
                }
            }

            @Override
            public void onCancelled() {

            }
        });

        request.execute2(context);

    }

    private void redeemTransaction(final String transactionId) {
        // The file is saved in the user's folder under the primary app directory before the
        // request. A redemption that never gets a response leaves the file behind for
        // redeemSavedFiles.
        File gen_folder = new File(StorageManager.getPrimaryAppDir(),
                AppSession.getInstance().getStorage().getUsername());
        final File file = TransactionStorage.getIntant().save(gen_folder,
                bookCode + "." + transactionId);

        // For example, bookCode B12 and transactionId T99 give the file name B12.T99 and the
        // product info 1.0;B12;T99.
        String productInfo = "1.0;" + bookCode
                + ";" + transactionId;

        BaseRequest<RedeemInfo> request = AppSession.getInstance()
                .getApiClient().redeemProduct(productInfo, "", "AIS_Direct");
        request.setCallback(new RequestCallback<RedeemInfo>() {

            @Override
            public void onResult(Result<RedeemInfo> result) {
                if (result.isSuccess()) {
                    // The file is deleted whenever the server answers, even if the redemption is
                    // refused; it stays only when the request itself fails.
                    file.delete();
                    RedeemInfo redeem = result.getData();
                    if (redeem.isSuccess()) {
                        Toast.makeText(context, redeem.getMessage(),
                                Toast.LENGTH_LONG).show();
                        listener.onRedeemed();
                    } else {
                        Toast.makeText(context, redeem.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, result.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
                finishVerifying();
            }

            @Override
            public void onCancelled() {

            }
        });

        request.execute2(context);

    }

    private static void redeemSavedFile(final File file, final Context context) {
        String fileName = file.getName();
        // Splits the name saved by redeemTransaction back into book code and transaction id.
        // B12.T99 rebuilds 1.0;B12;T99, which holds only while neither part contains a dot.
        String[] arr = fileName.split("\\.");
        String productInfo = "1.0;" + arr[0]
                + ";" + arr[1];

        BaseRequest<RedeemInfo> request = AppSession.getInstance()
                .getApiClient().redeemProduct(productInfo, "", "AIS_Direct");
        // This callback uses no listener and leaves the verifying flag alone, and it shows a toast
        // only on a successful redemption.
        request.setCallback(new RequestCallback<RedeemInfo>() {

            @Override
            public void onResult(Result<RedeemInfo> result) {
                if (result.isSuccess()) {
                    file.delete();
                    RedeemInfo redeem = result.getData();
                    if (redeem.isSuccess()) {
                        Toast.makeText(context, redeem.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onCancelled() {

            }
        });

        request.execute2(context);
    }

    /**
     * Issues one redemption request per saved file; each file is removed only when its own request
     * gets an answer.
     */
    public static void redeemSavedFiles(final Context context,
                                        List<File> savedFiles) {
        for (File f : savedFiles) {
            redeemSavedFile(f, context);
        }
    }

    /**
     * Calls purchaseItem with the cached token. On success it redeems using the static
     * transactionId that checkRedeem set.
     */
    private void verifyPurchase(String transactionId) {
        BaseRequest<ApiResult> request = DirectChargingHolder.getInstance().getClient().purchaseItem(bookCode,
                cachedToken, transactionId);

        request.setCallback(new RequestCallback<ApiResult>() {

            @Override
            public void onResult(Result<ApiResult> result) {
                if (result.isSuccess()) {
                    ApiResult apiResult = result.getData();
                    if (apiResult.isSuccess()) {
                        redeemTransaction(PurchaseManager.transactionId);
                    } else {
                        showMessage(result.getMessage());
                    }
                } else {
                    showMessage(result.getMessage());
                }
                finishVerifying();
            }

            @Override
            public void onCancelled() {

            }
        });

        request.execute2(context);

    }

    /**
     * onCodeReady fires after sendOtp succeeds, onTokenReady after a token is cached, onRedeemed
     * after a successful redemption, and onVerifyFailed from finishVerifying.
     */
    public interface PurchaseCallback {

        public void onCodeReady();

        public void onVerifyFailed();

        public void onTokenReady();

        public void onRedeemed();

    }

}
