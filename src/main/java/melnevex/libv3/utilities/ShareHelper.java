/*
 * Fetches a share URL for one content item and hands it to a chosen share channel: email, a system
 * chooser, LINE, Facebook, Twitter or SMS. The constructor starts a silent fetch whose result is
 * cached in shareUrl. Each public shareBy method sends at once if that cache is filled. Otherwise
 * it fetches again with a progress dialog, stores the result and then sends. The RoboSpice
 * manager, the cached URL and the progress dialog are shared by every method. The manager is
 * started lazily inside fetchShareUrl.
 */
package melnevex.libv3.utilities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.appconfig.AppConfig;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.BannerListResponse;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.v3.service.core.ObItemUrlCore;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.dialog.MessageDialogHelper;

public class ShareHelper {
    /**
     * Created on first use by ensureDialog and reused for every later fetch.
     */
    private MessageDialogHelper progressDialog;

    private FragmentActivity activity;
    /**
     * Key sent to the share-URL services; the constructor decides whether it holds the id or the
     * title.
     */
    private String contentId = "";

    private String title = "";
    /**
     * Empty until a fetch calls back. The audio branch can call back with "", which leaves the
     * cache looking unfilled.
     */
    private String shareUrl = "";
    private int contentType;
    /**
     * Started in fetchShareUrl. shouldStop is called after a forced fetch completes or when any
     * fetch fails.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    public ShareHelper(FragmentActivity activity, String title, String contentId, final int contentType) {

        this.activity = activity;
        this.contentType = contentType;
        this.title = title;
        if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue())//other content types use the title as id
            this.contentId = contentId;
        else
            this.contentId = title;

        // Silent prefetch: there is no progress dialog and no send. If it has not finished when a
        // share button is used, that share starts its own fetch. If the prefetch fails, the
        // callback never runs and shareUrl stays "".
        fetchShareUrl(new ShareUrlCallback() {
            @Override
            public void onUrlReady(String url) {
                shareUrl = url;
            }
        }, false);
    }

    public interface ShareUrlCallback {
        void onUrlReady(String url);
    }

    /**
     * Same cache-or-fetch pattern as the other shareBy methods. A failed forced fetch hides the
     * progress dialog and sends nothing.
     */
    public void shareByEmail() {
        if (!shareUrl.isEmpty()) {
            sendEmail();
        } else {
            // This path stores the fetched url in the shareUrl field before sending.
            fetchShareUrl(new ShareUrlCallback() {
                @Override
                public void onUrlReady(String url) {
                    try {
                        // Errors from stopping are swallowed so the send below still runs.
                        spiceManager.shouldStop();
                    } catch (Exception e) {
                    }

                    shareUrl = url;
                    sendEmail();
                }
            }, true);
        }
    }

    private void sendEmail() {
        // The cast fails for activities that are not ObAppCompatActivity; that exception, like any
        // tracker error, is swallowed so sharing continues.
        try {
            ((ObAppCompatActivity) activity).getTracker().logIssueShared("Email");
        } catch (Exception e) {
        }

        String shareInfo = shareUrl;


        // A plain text/plain ACTION_SEND with no package set, so the system chooses among any apps
        // that accept text, not only mail clients.
        Intent mailTo = new Intent(android.content.Intent.ACTION_SEND);
        mailTo.putExtra(android.content.Intent.EXTRA_TITLE, "Melnevex");

        mailTo.putExtra(android.content.Intent.EXTRA_TEXT, shareInfo);
        mailTo.setType("text/plain");

        try {
            activity.startActivity(mailTo);
        } catch (android.content.ActivityNotFoundException ex) {
            // Shown only when no activity can handle the send intent at all.
            new AlertDialog.Builder(activity).setTitle(Html.fromHtml("<font color='#000000'>You don't have email application!</font>"))
                    .setMessage("Please install some application email..")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                            dialog.dismiss();
                        }
                    }).create().show();

        }
    }

    public void shareByOther() {
        if (!shareUrl.isEmpty()) {
            sendOther();
        } else {
            fetchShareUrl(new ShareUrlCallback() {
                @Override
                public void onUrlReady(String url) {
                    try {
                        spiceManager.shouldStop();
                    } catch (Exception e) {
                    }

                    shareUrl = url;
                    sendOther();
                }
            }, true);
        }
    }

    /**
     * Builds a chooser around a message/rfc822 intent. Every text/plain target is added as a
     * labeled extra, except apps that have their own share button.
     */
    private void sendOther() {
        try {
            ((ObAppCompatActivity) activity).getTracker().logIssueShared("ETC");
        } catch (Exception e) {
        }

        String shareInfo = shareUrl;

        Resources resources = activity.getResources();
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TITLE, "Melnevex");
        emailIntent.putExtra(Intent.EXTRA_TEXT, shareInfo);
        emailIntent.setType("message/rfc822");

        PackageManager pm = activity.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");


        Intent openInChooser = Intent.createChooser(emailIntent, resources.getString(R.string.v3_share_by_etc));

        // Targets are discovered with the text/plain intent, not the rfc822 one that the chooser
        // wraps.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Repackage each share target in a LabeledIntent with its label and icon
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // A mail app pins the base email intent to its package and is still added to the list,
            // because this branch has no continue.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook")
                    || packageName.contains("line")) {
                // skips apps that have their own share option
                continue;
            }

            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            intent.setAction(android.content.Intent.ACTION_SEND);
            intent.putExtra(android.content.Intent.EXTRA_TITLE, "Melnevex");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareInfo);
            intent.setType("text/plain");
            // The package name is passed as the source package, and the resolved label and icon
            // are used for display.
            intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));

        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

        // EXTRA_INITIAL_INTENTS makes these targets appear in the chooser alongside those resolved
        // for the base intent.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        // A missing handler is ignored here; no message is shown.
        try {
            activity.startActivity(openInChooser);
        } catch (android.content.ActivityNotFoundException ex) {


        }
    }

    /**
     * Linear scan with an exact package-name match over getInstalledApplications(0).
     */
    public boolean isAppInstalled(String packageName) {
        PackageManager packageManager = activity.getPackageManager();

        List<ApplicationInfo> appInfos = packageManager.getInstalledApplications(0);
        for (ApplicationInfo aip : appInfos) {
            if (aip.packageName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    public void shareByLine() {
        if (!shareUrl.isEmpty()) {
            sendLine();
        } else {
            fetchShareUrl(new ShareUrlCallback() {
                @Override
                public void onUrlReady(String url) {
                    try {
                        spiceManager.shouldStop();
                    } catch (Exception e) {
                    }

                    shareUrl = url;
                    sendLine();
                }
            }, true);
        }
    }

    /**
     * setPackage restricts the intent to LINE. The URL goes in both title and text, and a missing
     * app raises ActivityNotFoundException, handled below.
     */
    private void sendLine() {
        try {
            ((ObAppCompatActivity) activity).getTracker().logIssueShared("Line");
        } catch (Exception e) {
        }
        String shareInfo = shareUrl;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_TITLE, shareInfo);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareInfo);
        intent.setType("text/plain");
        intent.setPackage("jp.naver.line.android");
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            // The positive listener is empty; the dialog only informs the user.
            DialogHelper.showAlertDialog(activity, false, "You don't have Line application!", "Please install some application Line..", "OK", "", true, false,new DialogHelper.PositiveClickListener() {
                @Override
                public void clickPositive() {

                }
            }, null);

        }
    }

    public void shareByFacebook() {
        if (!shareUrl.isEmpty()) {
            sendFacebook();
        } else {
            fetchShareUrl(new ShareUrlCallback() {
                @Override
                public void onUrlReady(String url) {
                    try {
                        spiceManager.shouldStop();
                    } catch (Exception e) {
                    }

                    shareUrl = url;
                    sendFacebook();
                }
            }, true);
        }
    }

    private void sendFacebook() {
        try {
            ((ObAppCompatActivity) activity).getTracker().logIssueShared("Facebook");
        } catch (Exception e) {
        }
        final String shareInfo = shareUrl;
        // The SDK dialog is used when it can show link content. Otherwise the sharer web page
        // opens in a browser with the URL appended as is.
        if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()

                    .setContentUrl(Uri.parse(shareInfo))
                    .build();
            com.facebook.share.widget.ShareDialog.show(activity, content);
        } else {

            Intent siteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/sharer.php?u=" + shareInfo));
            activity.startActivity(siteIntent);


        }


    }

    public void shareByTwitter() {
        if (!shareUrl.isEmpty()) {
            sendTwitter();
        } else {
            fetchShareUrl(new ShareUrlCallback() {
                @Override
                public void onUrlReady(String url) {
                    try {
                        spiceManager.shouldStop();
                    } catch (Exception e) {
                    }

                    shareUrl = url;
                    sendTwitter();
                }
            }, true);
        }
    }

    /**
     * Tries the Twitter app first. If it is missing, a web intent carries the URL and the title,
     * both URL-encoded.
     */
    private void sendTwitter() {
        try {
            ((ObAppCompatActivity) activity).getTracker().logIssueShared("Twitter");
        } catch (Exception e) {
        }

        final String shareInfo = shareUrl;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_TITLE, shareInfo);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareInfo);
        intent.setType("text/plain");
        intent.setPackage("com.twitter.android");
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {

            Intent tweetIntent = null;
            try {
                // UTF-8 is a standard charset on every Java platform, so the encoding exception is
                // not expected here.
                tweetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(shareInfo, "UTF-8") + "&t=" + URLEncoder.encode(title, "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            activity.startActivity(tweetIntent);

        }
    }

    public void shareBySms() {
        if (!shareUrl.isEmpty()) {
            sendSms();
        } else {
            fetchShareUrl(new ShareUrlCallback() {
                @Override
                public void onUrlReady(String url) {
                    try {
                        spiceManager.shouldStop();
                    } catch (Exception e) {
                    }

                    shareUrl = url;
                    sendSms();
                }
            }, true);
        }
    }

    /**
     * Opens the SMS composer via an "sms:" URI with no recipient and the URL as the "sms_body"
     * extra. Any failure to start it shows a toast.
     */
    private void sendSms() {
        try {
            ((ObAppCompatActivity) activity).getTracker().logIssueShared("Message");
        } catch (Exception e) {
        }

        String shareInfo = shareUrl;

        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("sms:"));
            intent.putExtra("sms_body", shareInfo);
            activity.startActivity(intent);
        } catch (final Exception e) {
            Toast.makeText(activity, "Something went wrong while share via SMS.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * forceLoading decides whether a progress dialog covers the request; the prefetch passes
     * false. On success the callback runs once, and the progress dialog is hidden before the
     * callback. On failure the dialog is hidden, stop is requested and the callback is never
     * called.
     */
    private void fetchShareUrl(final ShareUrlCallback callback, boolean forceLoading) {
        if (forceLoading)
            showProgress("");

        // Started with the activity, so the manager's service binding lives in this activity's
        // context.
        if (!spiceManager.isStarted())
            spiceManager.start(activity);

        if (contentType == ContentType.AUDIO.getIntValue()) {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient().getShelfService().getShareAudio(contentId, StorageManager.folderName);
            // Cached under a per-content key for the five-minute duration, so repeated audio
            // shares within that time can reuse the stored response.
            spiceManager.execute(request, "key_v3_melnevex_audio_share_detial" + contentId, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener() {
                @Override
                public void onRequestSuccess(Object o) {
                    BannerListResponse response = (BannerListResponse) o;
                    handleAudioResponse(response);

                }

                @Override
                public void onRequestFailure(SpiceException e) {
                    hideProgress();
                    spiceManager.shouldStop();
                }

                public void handleAudioResponse(BannerListResponse response) {
                    hideProgress();

                    // Any missing level, or an empty link, yields "" instead of an exception.
                    if (response != null && response.getData() != null && !TextUtils.isEmpty(response.getData().getLinkUrl())) {
                        callback.onUrlReady(response.getData().getLinkUrl());
                    } else {
                        callback.onUrlReady("");

                    }
                }
            });
        } else {

            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestItemUrl(contentType, contentId);
            // No cache key is given here, so each non-audio fetch goes to the network.
            spiceManager.execute(request, new RequestListener() {
                @Override
                public void onRequestSuccess(Object response) {
                    handleItemUrl((ObItemUrlCore) response);
                }

                @Override
                public void onRequestFailure(SpiceException exception) {
                    hideProgress();
                    spiceManager.shouldStop();
                }

                public void handleItemUrl(ObItemUrlCore response) {
                    hideProgress();
                    // getUrl() is passed as is, with no empty check, unlike the audio branch.
                    callback.onUrlReady(response.getUrl());
                }


            });
        }
    }

    private void ensureDialog() {
        if (progressDialog == null)
            progressDialog = new MessageDialogHelper(activity);
    }

    /**
     * An empty message falls back to the default loading string.
     */
    private void showProgress(String message) {
        ensureDialog();
        if (activity == null)
            return;

        if (message.isEmpty())
            progressDialog.show(false, activity.getString(R.string.v3_loading_dialog_message));
        else
            progressDialog.show(false, message);
    }

    /**
     * Safe to call when no dialog was ever created, as after a silent prefetch.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.hide();
    }
}
