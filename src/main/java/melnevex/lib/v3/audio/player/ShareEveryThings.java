/*
 * Builds share messages and links for a catalog, library or magazine item and sends them to
 * Twitter, Facebook, LINE, Google+, SMS, email or a system chooser through Android intents. The
 * type given to the constructor picks both the link base in getLink and the title string in each
 * message, so one instance serves one content type. Some methods target a fixed package and fall
 * back to a web share page. Others report a missing app through the optional
 * ShareEveryThingLister. Resources and the package manager come from the stored Context, which
 * must be able to start activities and show dialogs.
 */
package melnevex.lib.v3.audio.player;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;

import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.share.ShareHelper;
import melnevex.lib.R;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogItem;
import melnevex.lib.ookbeeme.service.catalogapi.LibraryItem;
import melnevex.lib.ui.dialog.DialogHelper;

public class ShareEveryThings {

    private Context mContext;
    /**
     * Content type code compared against ContentType int values. BOOK, DISNEYBOOK and AUDIO get
     * their own link bases; any other value uses the magazine issue base.
     */
    private int mType;
    private final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private final String GOOGLE_PLUS_PACKAGE = "com.google.android.apps.plus";
    public static final String TWITTER_PACKAGE = "com.twitter.android";
    public static final String LINE_PACKAGE = "jp.naver.line.android";
    /**
     * Link bases are joined directly with an item code by getLink and getMessageShare, so each
     * ends in a slash and the code is appended unencoded.
     */
    public static final String mLinker = "http://books.example/magazine/issue/";
    public static final String mLinkerBook = "https://books.example/book/";
    public static final String mLinkerAudioBook = "https://books.example/audio/";
    /**
     * Optional. When it is null, methods that would report a missing app do nothing, except
     * shareLine, which opens the store page instead.
     */
    public ShareEveryThingLister mListener;

    public ShareEveryThings(Context context, int Type) {
        this.mContext = context;
        this.mType = Type;
    }

    public void setListener(ShareEveryThingLister listener) {
        this.mListener = listener;
    }

    /**
     * Delegates to a ShareHelper built from the same context and type, so the SDK share path sees
     * the same content type as the intent-based methods.
     */
    public void shareFacebookSdk(String tittle, String message, String url, Uri imag, FacebookCallback<Sharer.Result> mCallback) {
        new ShareHelper(mContext, mType).share(tittle, message, url, imag, mCallback);
    }

    /**
     * Starts from the magazine base and overrides it by type. With code "A12" and type AUDIO the
     * result is the audio base followed by "A12"; BOOK and DISNEYBOOK get the book base, and every
     * other type keeps the magazine base.
     */
    public String getLink(String code) {
        String link = mLinker + code;
        if (mType == ContentType.BOOK.getIntValue() || mType == ContentType.DISNEYBOOK.getIntValue()) {
            link = mLinkerBook + code;
        }
        if (mType == ContentType.AUDIO.getIntValue()) {
            link = mLinkerAudioBook + code;
        }
        return link;
    }

    /**
     * Asking for the package info throws NameNotFoundException when the package is absent, so
     * success means installed. The three checks below repeat this for their own packages.
     */
    public boolean isTwitterInstalled() {
        PackageManager pm = mContext.getPackageManager();
        boolean app_installed = false;
        try {
            int flags = PackageManager.GET_ACTIVITIES;
            pm.getPackageInfo(TWITTER_PACKAGE, flags);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public boolean isLineInstalled() {
        PackageManager pm = mContext.getPackageManager();
        boolean app_installed = false;
        try {
            int flags = PackageManager.GET_ACTIVITIES;
            pm.getPackageInfo(LINE_PACKAGE, flags);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public boolean isFacebookInstalled() {
        PackageManager pm = mContext.getPackageManager();
        boolean app_installed = false;
        try {
            int flags = PackageManager.GET_ACTIVITIES;
            pm.getPackageInfo(FACEBOOK_PACKAGE, flags);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public boolean isGooglePlusInstalled() {
        PackageManager pm = mContext.getPackageManager();
        boolean app_installed = false;
        try {
            int flags = PackageManager.GET_ACTIVITIES;
            pm.getPackageInfo(GOOGLE_PLUS_PACKAGE, flags);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Sends the link as plain text to whatever app handles ACTION_SEND with no package set, so the
     * system decides or asks which app receives it.
     */
    public void shareEmail(String code) {
        final Intent Email = new Intent(Intent.ACTION_SEND);
        String link = getLink(code);

        Email.putExtra(Intent.EXTRA_TITLE, "Book Corner");
        Email.putExtra(Intent.EXTRA_TEXT, link);

        Email.setType("text/plain");
        try {
            mContext.startActivity(Email);
        } catch (android.content.ActivityNotFoundException ex) {
            // Reached only when no activity accepts the intent. A dialog with one OK button says
            // an email app is needed.
            new AlertDialog.Builder(mContext)
                    .setTitle(Html.fromHtml("<font color='#000000'>You don't have email application!</font>"))
                    .setMessage("Please install some application email..")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    /**
     * Receives the package name of the app that was not installed or could not take the share.
     */
    public interface ShareEveryThingLister {
        void onPackageNotFounded(String pkgName);
    }

    /**
     * The text is the type-specific title, a space, the item text, a space, the via and message
     * strings joined with no space between them, a newline, then the link.
     */
    public void sharedTwitter(String code, CatalogItem item) {
        String message = mContext.getResources().getString(R.string.share_title) + " " + item.getText() + " " + mContext.getResources().getString(R.string.share_via) + mContext.getResources().getString(R.string.share_msg) + "\n";
        // BOOK and AUDIO each get their own title string. DISNEYBOOK and all other types keep the
        // generic title, even though getLink gives DISNEYBOOK the book base.
        if (mType == ContentType.BOOK.getIntValue()) {
            message = mContext.getResources().getString(R.string.share_title_book) + " " + item.getText() + " " + mContext.getResources().getString(R.string.share_via) + mContext.getResources().getString(R.string.share_msg) + "\n";

        } else if (mType == ContentType.AUDIO.getIntValue()) {
            message = mContext.getResources().getString(R.string.share_title_audio) + " " + item.getText() + " " + mContext.getResources().getString(R.string.share_via) + mContext.getResources().getString(R.string.share_msg) + "\n";
        }
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.putExtra(Intent.EXTRA_TITLE, getLink(code));
        tweetIntent.putExtra(Intent.EXTRA_TEXT, message + getLink(code));

        tweetIntent.setType("text/plain");
        tweetIntent.setPackage(TWITTER_PACKAGE);
        // Unlike the LibraryItem overload, this one tries the launch first and switches to the web
        // page only when no Twitter activity takes the intent.
        try {
            mContext.startActivity(tweetIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            Intent tweetWeb = null;
            try {
                // The web fallback puts the URL-encoded message and link in text and the item code
                // in t. UTF-8 is always supported, so the catch is not expected to run.
                tweetWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text="
                        + URLEncoder.encode(message, "UTF-8") + URLEncoder.encode(getLink(code), "UTF-8") + "&t=" + URLEncoder.encode(item.getCode(), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mContext.startActivity(tweetWeb);
        }
    }

    /**
     * Sends caller-built text as is, adding the title extra only when it is non-empty. When
     * Twitter is absent nothing opens, and only the listener, if set, is told.
     */
    public void sharedTwitter(String title, String shareContext) {
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        if (title != null && !title.isEmpty())
            tweetIntent.putExtra(Intent.EXTRA_TITLE, title);
        tweetIntent.putExtra(Intent.EXTRA_TEXT, shareContext);
        tweetIntent.setType("text/plain");
        tweetIntent.setPackage(TWITTER_PACKAGE);
        if (isTwitterInstalled())
            mContext.startActivity(tweetIntent);
        else {
            if (mListener != null)
                mListener.onPackageNotFounded(TWITTER_PACKAGE);
        }
    }

    /**
     * Same flow as the CatalogItem overload, but it reads getTitle, checks installation before
     * launching, and gives AUDIO the book title string instead of an audio one.
     */
    public void sharedTwitter(String code, LibraryItem item) {
        String message = mContext.getResources().getString(R.string.share_title) + " " + item.getTitle() + " " + mContext.getResources().getString(R.string.share_via) + mContext.getResources().getString(R.string.share_msg) + "\n";
        if (mType == ContentType.BOOK.getIntValue() || mType == ContentType.AUDIO.getIntValue()) {
            message = mContext.getResources().getString(R.string.share_title_book) + " " + item.getTitle() + " " + mContext.getResources().getString(R.string.share_via) + mContext.getResources().getString(R.string.share_msg) + "\n";
        }
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.putExtra(Intent.EXTRA_TITLE, getLink(code));
        tweetIntent.putExtra(Intent.EXTRA_TEXT, message + getLink(code));

        tweetIntent.setType("text/plain");
        tweetIntent.setPackage(TWITTER_PACKAGE);
        if (isTwitterInstalled())
            mContext.startActivity(tweetIntent);
        else {
            Intent tweetWeb = null;
            try {
                tweetWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text="
                        + URLEncoder.encode(message, "UTF-8") + URLEncoder.encode(getLink(code), "UTF-8") + "&t=" + URLEncoder.encode(item.getCode(), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mContext.startActivity(tweetWeb);
        }
    }

    /**
     * First hands the message to the two-argument overload, which launches Facebook or notifies
     * the listener. It then builds and launches a second intent with the same text, and falls back
     * to the web sharer when Facebook is absent.
     */
    public void shareFacebook(String code, CatalogItem item) {
        String message = mContext.getResources().getString(R.string.share_title) + " " + item.getText() + " " + mContext.getResources().getString(R.string.share_via) + mContext.getResources().getString(R.string.share_msg) + "\n";
        // Compares against the literal 1 rather than a ContentType value; any other type keeps the
        // generic title.
        if (mType == 1) {
            message = mContext.getResources().getString(R.string.share_title_book) + " " + item.getText() + " " + mContext.getResources().getString(R.string.share_via) + mContext.getResources().getString(R.string.share_msg) + "\n";
        }
        String link = getLink(code);
        shareFacebook(link, message + link);
        Intent facebookIntent = new Intent(Intent.ACTION_SEND);
        facebookIntent.putExtra(Intent.EXTRA_TITLE, getLink(code));
        facebookIntent.putExtra(Intent.EXTRA_TEXT, message + getLink(code));

        facebookIntent.setType("text/plain");
        facebookIntent.setPackage(FACEBOOK_PACKAGE);
        if (isFacebookInstalled())
            mContext.startActivity(facebookIntent);
        else {
            Intent tweetWeb = null;
            try {
                // The web sharer gets the encoded message and link joined in u, and the item code
                // in t.
                tweetWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/sharer.php?u="
                        + URLEncoder.encode(message, "UTF-8") + URLEncoder.encode(getLink(code), "UTF-8") + "&t=" + URLEncoder.encode(item.getCode(), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mContext.startActivity(tweetWeb);
        }
    }

    /**
     * Works like the Twitter text overload: there is no fallback page, only a listener call when
     * Facebook is not installed.
     */
    public void shareFacebook(String title, String msg) {
        Intent facebookIntent = new Intent(Intent.ACTION_SEND);
        if (title != null && !title.isEmpty())
            facebookIntent.putExtra(Intent.EXTRA_TITLE, title);
        facebookIntent.putExtra(Intent.EXTRA_TEXT, msg);
        facebookIntent.setType("text/plain");
        facebookIntent.setPackage(FACEBOOK_PACKAGE);
        if (isFacebookInstalled())
            mContext.startActivity(facebookIntent);
        else {
            if (mListener != null)
                mListener.onPackageNotFounded(FACEBOOK_PACKAGE);
        }
    }

    /**
     * Mirrors the LibraryItem Twitter share, using the Facebook package and web sharer. Unlike the
     * CatalogItem overload, it launches only one intent.
     */
    public void shareFacebook(String code, LibraryItem item) {
        String message = mContext.getResources().getString(R.string.share_title) + " " + item.getTitle() + " " + mContext.getResources().getString(R.string.share_via) + mContext.getResources().getString(R.string.share_msg) + "\n";
        if (mType == ContentType.BOOK.getIntValue() || mType == ContentType.AUDIO.getIntValue()) {
            message = mContext.getResources().getString(R.string.share_title_book) + " " + item.getTitle() + " " + mContext.getResources().getString(R.string.share_via) + mContext.getResources().getString(R.string.share_msg) + "\n";
        }

        Intent facebookIntent = new Intent(Intent.ACTION_SEND);
        facebookIntent.putExtra(Intent.EXTRA_TITLE, getLink(code));
        facebookIntent.putExtra(Intent.EXTRA_TEXT, message + getLink(code));

        facebookIntent.setType("text/plain");
        facebookIntent.setPackage(FACEBOOK_PACKAGE);
        if (isFacebookInstalled())
            mContext.startActivity(facebookIntent);
        else {
            Intent tweetWeb = null;
            try {
                tweetWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/sharer.php?u="
                        + URLEncoder.encode(message, "UTF-8") + URLEncoder.encode(getLink(code), "UTF-8") + "&t=" + URLEncoder.encode(item.getCode(), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mContext.startActivity(tweetWeb);
        }
    }

    /**
     * A null msg makes getMessageShare build the text from the item and linkOwner. An empty msg is
     * sent as is.
     */
    public void shareMsg(LibraryItem item, String msg, String linkOwner) {
        String message = msg;
        if (msg == null)
            message = getMessageShare(item, linkOwner);
        try {
            Intent MMSIntent = new Intent(Intent.ACTION_VIEW);
            // The bare sms: URI leaves the recipient empty, and sms_body prefills the text for the
            // messaging app.
            MMSIntent.setData(Uri.parse("sms:"));
            MMSIntent.putExtra("sms_body", message);
            mContext.startActivity(MMSIntent);
        } catch (Exception e) {
            Resources mResources = mContext.getResources();
            DialogHelper.showAlertDialog(mContext, false, mResources.getString(R.string.alert_title), mResources.getString(R.string.alert_message), mResources.getString(R.string.alert_ok), null, false, false, null, null);
            e.printStackTrace();
        }
    }

    /**
     * Opens a chooser whose main intent is an email-typed send, with explicit plain-text targets
     * added as extra entries.
     */
    public void shareETC(LibraryItem item, String msg, String linkOwner) {
        String message = msg;
        if (msg == null)
            message = getMessageShare(item, linkOwner);
        Resources mRes = mContext.getResources();
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TITLE, "Book Corner");
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        // message/rfc822 limits the chooser's own list to email-capable apps. The plain-text
        // intent below is used only to query the other targets.
        emailIntent.setType("message/rfc822");

        PackageManager pm = mContext.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");


        Intent openInChooser = Intent.createChooser(emailIntent, mRes.getString(R.string.share_chooser_title));

        // Offers every plain-text share target as an extra chooser entry
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        // Each resolved target becomes an explicit intent carrying the same title and text. A
        // package containing android.email also becomes the email intent's package and is still
        // listed. The first package containing twitter, facebook or line ends the loop, so that
        // target and every one after it are left out.
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("line")) {
                break;
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TITLE, "Book Corner");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setType("text/plain");
            intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
        }

        // The labeled targets are passed as the chooser's initial intents, shown next to the
        // email-capable apps. An empty array leaves only those apps.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));

        try {
            mContext.startActivity(openInChooser);
        } catch (android.content.ActivityNotFoundException ex) {
            DialogHelper.showAlertDialog(mContext, false, mRes.getString(R.string.alert_title), mRes.getString(R.string.alert_message), mRes.getString(R.string.alert_ok), null, false, false, null, null);
        }
    }

    /**
     * There is no install check before launching here; the exception from startActivity is what
     * signals that LINE is missing.
     */
    public void shareLine(LibraryItem item, String msg, String linkOwner) {
        String message = msg;
        if (msg == null)
            message = getMessageShare(item, linkOwner);
        try {
            Intent textShareIntent = new Intent(Intent.ACTION_SEND);
            textShareIntent.putExtra(Intent.EXTRA_TEXT, message);
            textShareIntent.setType("text/plain");
            textShareIntent.setPackage(LINE_PACKAGE);
            mContext.startActivity(textShareIntent);
        } catch (Exception e) {
            if (mListener != null)
                mListener.onPackageNotFounded(LINE_PACKAGE);
            else {
                // With no listener, the LINE page in the store app opens instead. If no app
                // handles market links, the Play Store web page is used.
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + LINE_PACKAGE)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + LINE_PACKAGE)));
                }
            }
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the Twitter and Facebook text overloads, aimed at the Google+ package.
     */
    public void sharedGooglePlus(String title, String shareContext) {
        Intent gooPlusIntent = new Intent(Intent.ACTION_SEND);
        if (title != null && !title.isEmpty())
            gooPlusIntent.putExtra(Intent.EXTRA_TITLE, title);
        gooPlusIntent.putExtra(Intent.EXTRA_TEXT, shareContext);
        gooPlusIntent.setType("text/plain");
        gooPlusIntent.setPackage(GOOGLE_PLUS_PACKAGE);
        if (isGooglePlusInstalled())
            mContext.startActivity(gooPlusIntent);
        else {
            if (mListener != null)
                mListener.onPackageNotFounded(GOOGLE_PLUS_PACKAGE);
        }
    }

    /**
     * Magazine variant of shareMsg. The default text ends with linkOwner followed by the issue
     * code, and the title and link base do not depend on the type.
     */
    public void shareMsgReader(MagazineIssueInfo item, String msg, String linkOwner) {
        String message = msg;
        if (msg == null)
            message = mContext.getResources().getString(R.string.share_title) + " " + item.getMagazineName() + " " + mContext.getResources().getString(R.string.share_via) + mContext.getResources().getString(R.string.share_msg) + "\n" + linkOwner + item.getMagazineIssueCode();
        try {
            Intent MMSIntent = new Intent(Intent.ACTION_VIEW);
            MMSIntent.setData(Uri.parse("sms:"));
            MMSIntent.putExtra("sms_body", message);
            mContext.startActivity(MMSIntent);
        } catch (Exception e) {
            Resources mResources = mContext.getResources();
            DialogHelper.showAlertDialog(mContext, false, mResources.getString(R.string.alert_title), mResources.getString(R.string.alert_message), mResources.getString(R.string.alert_ok), null, false, false, null, null);
            e.printStackTrace();
        }
    }

    /**
     * Builds the default text for the LibraryItem shares: the generic title with linkOwner plus
     * the item code. BOOK swaps in the book title and book base; AUDIO uses the book title, the
     * audio base and the audio id text. So linkOwner is ignored for those two types.
     */
    private String getMessageShare(LibraryItem item, String linkOwner) {
        String message = mContext.getResources().getString(R.string.share_title) + " " + item.getTitle() + " " + mContext.getResources().getString(R.string.share_via) + mContext.getResources().getString(R.string.share_msg) + "\n" + linkOwner + item.getCode();
        if (mType == ContentType.BOOK.getIntValue())
            message = mContext.getResources().getString(R.string.share_title_book) + " " + item.getTitle() + " " + mContext.getResources().getString(R.string.share_via) + mContext.getResources().getString(R.string.share_msg) + "\n" + mLinkerBook + item.getCode();
        if (mType == ContentType.AUDIO.getIntValue()) {
            message = mContext.getResources().getString(R.string.share_title_book) + " " + item.getTitle() + " " + mContext.getResources().getString(R.string.share_via) + mContext.getResources().getString(R.string.share_msg) + "\n" + mLinkerAudioBook + item.getAudioIdText();
        }
        return message;
    }
}
