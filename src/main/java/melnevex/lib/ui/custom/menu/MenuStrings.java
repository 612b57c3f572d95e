/*
 * Supplies menu labels as public static fields with English defaults, plus integer action codes.
 * loadLabels replaces most labels with strings from the app resources. Code that reads a label
 * before that call, or after a configuration change without another call, sees the older text. The
 * fields are not final, so any code can overwrite them and every reader sees the change.
 */
package melnevex.lib.ui.custom.menu;

import android.content.Context;
import android.content.res.Resources;

import melnevex.lib.R;

public class MenuStrings {
    /**
     * Used until loadLabels runs, and permanently for labels that it does not reload.
     */
    public static String getSampleLabel = "Get Sample";
    public static String playSampleLabel = "Play Sample";
    public static String stopSampleLabel = "Stop Sample";
    public static String previewLabel = "Preview";
    public static String addToWishlistLabel = "Add to Wishlist";
    public static String removeFromWishlistLabel = "Remove from Wishlist";
    public static String checkingWishlistLabel = "Checking for your Wishlist";
    public static String wishlistUnavailableLabel = "Wishlist not available";
    public static String getSampleUnavailableLabel = "Get sample not available";
    public static String previewUnavailableLabel = "Preview not available";
    public static String shareLabel = "Share";
    public static String buyLabel = "Buy";
    public static String purchasedLabel = "Purchased";
    public static String facebookLabel = "Facebook";
    public static String twitterLabel = "Twitter";
    public static String emailLabel = "Email";
    public static String messageLabel = "Message";
    public static String listenLabel = "Listen";
    public static String readLabel = "Read";
    public static String addToCollection = "Add to Collection";
    public static String addToCollectionSignedOut = "Sign in to add to Collection";
    public static String remove = "Remove";
    public static String removeDownload = "Remove Download";
    public static String source = "Source";
    public static String download = "Download";
    public static String addToPlaylist = "Add to Playlist";
    /**
     * The action codes are plain int constants: -1, 0 through 21, and 404. Nothing in this class
     * maps them to labels or behavior.
     */
    public static final int ACTION_NONE = -1;
    public static final int ACTION_CODE_0 = 0;
    public static final int ACTION_CODE_1 = 1;
    public static final int ACTION_CODE_2 = 2;
    public static final int ACTION_CODE_3 = 3;
    public static final int ACTION_CODE_4 = 4;
    public static final int ACTION_CODE_5 = 5;
    public static final int ACTION_CODE_6 = 6;
    public static final int ACTION_CODE_7 = 7;
    public static final int ACTION_CODE_8 = 8;
    public static final int ACTION_CODE_9 = 9;
    public static final int ACTION_CODE_10 = 10;
    public static final int ACTION_CODE_11 = 11;
    public static final int ACTION_CODE_12 = 12;
    public static final int ACTION_CODE_13 = 13;
    public static final int ACTION_CODE_14 = 14;
    public static final int ACTION_CODE_15 = 15;
    public static final int ACTION_CODE_16 = 16;
    public static final int ACTION_CODE_17 = 17;
    public static final int ACTION_CODE_18 = 18;
    public static final int ACTION_CODE_19 = 19;
    public static final int ACTION_CODE_20 = 20;
    public static final int ACTION_CODE_21 = 21;
    public static final int ACTION_CODE_404 = 404;


    // Replaces the default labels with the localized resource strings
    public static void loadLabels(final Context context) {
        // A null context throws NullPointerException here before any label changes. Each getString
        // resolves against the resources' configuration at the moment of the call, so the labels
        // keep the language active then. A missing resource throws partway through and leaves the
        // earlier labels already replaced.
        final Resources resources = context.getResources();
        // Not every label is reloaded: wishlistUnavailableLabel and the labels from
        // addToCollection through addToPlaylist keep their English defaults.
        MenuStrings.getSampleLabel = resources.getString(R.string.get_sample);
        MenuStrings.playSampleLabel = resources.getString(R.string.play_sample);
        MenuStrings.stopSampleLabel = resources.getString(R.string.stop_sample);
        MenuStrings.previewLabel = resources.getString(R.string.preview);
        MenuStrings.addToWishlistLabel = resources.getString(R.string.add_to_wishlist);
        MenuStrings.removeFromWishlistLabel = resources.getString(R.string.remove_from_wishlist);
        MenuStrings.checkingWishlistLabel = resources.getString(R.string.checking_wishlist);
        MenuStrings.getSampleUnavailableLabel = resources.getString(R.string.get_sample_not_available);
        MenuStrings.previewUnavailableLabel = resources.getString(R.string.preview_not_available);
        MenuStrings.shareLabel = resources.getString(R.string.share);
        MenuStrings.buyLabel = resources.getString(R.string.buy);
        MenuStrings.purchasedLabel = resources.getString(R.string.purchased);
        MenuStrings.facebookLabel = resources.getString(R.string.facebook);
        MenuStrings.twitterLabel = resources.getString(R.string.twitter);
        MenuStrings.emailLabel = resources.getString(R.string.email);
        MenuStrings.messageLabel = resources.getString(R.string.message);
        MenuStrings.listenLabel = resources.getString(R.string.listen);
        MenuStrings.readLabel = resources.getString(R.string.read);
    }
}
