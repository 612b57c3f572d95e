/*
 * Builds a link post and shows the Facebook share dialog for it. The constructor stores the
 * context and a type code. share registers the caller's callback and, when no description is
 * given, composes one from string resources, picking the intro by type. The dialog is shown only
 * if the SDK reports it can display link content.
 */
package melnevex.lib.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import melnevex.lib.R;

public class ShareHelper {


    public static final String ISSUE_URL_PREFIX = "http://www.media-shop.example/Shop/Magazine/issue/";
    public static final String BOOK_URL_PREFIX = "http://www.media-shop.example/Shop/Book/";
    public static final String AUDIO_URL_PREFIX = "http://www.media-shop.example/shop/audio/";
    public static final String MAGAZINE_URL_PREFIX = "http://www.media-shop.example/shop/magazine/issue/";

    private Context context;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private int type;

    public ShareHelper(Context context, int type) {
        this.context = context;
        this.type = type;
    }
    public void share (String title, String detail, String imageuri, Uri link,FacebookCallback<Sharer.Result> facebookCallback) {

        callbackManager = CallbackManager.Factory.create();
        // The context must be an Activity, or this cast throws ClassCastException. A fresh dialog
        // and callback manager are created on every call.
        shareDialog = new ShareDialog((Activity) context);
        shareDialog.registerCallback(callbackManager,facebookCallback);

        String sharedMessage = detail;
        if (TextUtils.isEmpty(detail)) {
            // Fallback text is intro, title, middle and footer resources. Type 1 and type 3
            // replace only the intro resource; any other type keeps the default.
            sharedMessage = context.getResources().getString(R.string.shareIntro)+ " " +
                    title + " " + context.getResources().getString(R.string.shareMiddle)+
                    context.getResources().getString(R.string.shareFooter)+"\n";
            if (type == 1) {
                sharedMessage = context.getResources().getString(R.string.shareIntroType1)+ " " +
                        title + " " + context.getResources().getString(R.string.shareMiddle)+
                        context.getResources().getString(R.string.shareFooter)+"\n";
            } else if (type == 3) {
                sharedMessage = context.getResources().getString(R.string.shareIntroType3)+ " " +
                        title + " " + context.getResources().getString(R.string.shareMiddle)+
                        context.getResources().getString(R.string.shareFooter)+"\n";
            }
        }

        // When the dialog cannot show link content, nothing is shown and this method never invokes
        // the callback.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setImageUrl(Uri.parse(imageuri))
                    .setContentDescription(sharedMessage)
                    .setContentUrl(link)
                    .build();

            shareDialog.show(linkContent);
        }
    }
}
