package com.ixvavel.gapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.ixvavel.gapp.R;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Small helpers shared by the screens, the downloaders and the models.
 */
public class AppUtils {
    private static final long SLIDE_DURATION_MS = 250;

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showNoNetworkDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(R.string.error_no_network)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showNoNetworkDialogIfOffline(Activity activity) {
        if (!isNetworkAvailable(activity)) {
            showNoNetworkDialog(activity);
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The Android id of the device, or a random id when the platform gives none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        return id;
    }

    /**
     * The current time in UTC, in the format the server stores start and end times in.
     */
    public static String getUtcTimestamp() {
        return DateUtils2.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    public static String md5Hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isVideoFile(String path) {
        String name = stripPrivate(path).toLowerCase(Locale.US);
        return name.endsWith(".mp4") || name.endsWith(".m3u8") || name.endsWith(".3gp")
                || name.endsWith(".webm") || name.endsWith(".mkv");
    }

    public static boolean isMediaFile(String path) {
        String name = stripPrivate(path).toLowerCase(Locale.US);
        return isVideoFile(name) || name.endsWith(".mp3") || name.endsWith(".m4a")
                || name.endsWith(".aac") || name.endsWith(".ogg") || name.endsWith(".wav");
    }

    private static String stripPrivate(String path) {
        return path.endsWith(".private") ? path.substring(0, path.length() - ".private".length()) : path;
    }

    public static boolean isSmsAppAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void openWebPage(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * The duration as a number in the current locale's digits; other text is returned as it is.
     */
    public static String localizeDuration(Context context, String duration) {
        if (duration == null) {
            return "";
        }
        try {
            return String.format(Locale.getDefault(), "%d", Long.parseLong(duration.trim()));
        } catch (NumberFormatException e) {
            return duration;
        }
    }

    /**
     * Drops diacritics (Vietnamese tone marks among them) and maps đ/Đ to d/D, for accent-blind
     * search.
     */
    public static String removeVietnameseAccents(String text) {
        if (text == null) {
            return "";
        }
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}+", "").replace('\u0111', 'd').replace('\u0110', 'D');
    }

    public static String safeUrlDecode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    public static void setImageAlphaCompat(ImageView imageView, int alpha) {
        imageView.setImageAlpha(alpha);
    }

    public static void showWithSlideUp(View view) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(0, 0, view.getHeight(), 0);
        animation.setDuration(SLIDE_DURATION_MS);
        view.startAnimation(animation);
    }

    public static void hideWithSlideDown(View view) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, view.getHeight());
        animation.setDuration(SLIDE_DURATION_MS);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }
}
