package com.ixvavel.gapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.ixvavel.gapp.R;
import com.ixvavel.gapp.ui.widget.ProgressWheel;

/**
 * The dialogs of the reader's screens.
 */
public class DialogHelper {

    public interface TextSubmitListener {
        void onTextSubmit(String text);
    }

    /**
     * Creates the progress dialog of a screen; the screen shows and dismisses it around its work.
     */
    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    public static AlertDialog showAlert(Context context, String title, String message,
                                        DialogInterface.OnClickListener okListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .show();
    }

    public static AlertDialog showConfirm(Context context, String title, String message,
                                          DialogInterface.OnClickListener okListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Asks for one line of text (a redeem code); the listener gets the trimmed text when it is
     * not empty.
     */
    public static AlertDialog showTextInput(Context context, final TextSubmitListener listener) {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(R.string.redeem_code_hint);
        return new AlertDialog.Builder(context)
                .setTitle(R.string.redeem_title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString().trim();
                        if (text.length() > 0) {
                            listener.onTextSubmit(text);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Told when the account's membership allows no more lanes to be downloaded.
     */
    public static void showReachLimitedDialog(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        showAlert(activity, activity.getString(R.string.limit_reached_title),
                activity.getString(R.string.limit_reached_message), null);
    }

    /**
     * Told when the account may not read the private content it asked for.
     */
    public static void showUpgradeNotice(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        showAlert(activity, activity.getString(R.string.upgrade_notice_title),
                activity.getString(R.string.upgrade_notice_message), null);
    }

    public static ProgressWheel createProgressWheel(Context context) {
        ProgressWheel wheel = new ProgressWheel(context, null);
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (60 * density);
        android.widget.RelativeLayout.LayoutParams params =
                new android.widget.RelativeLayout.LayoutParams(size, size);
        params.addRule(android.widget.RelativeLayout.CENTER_IN_PARENT);
        wheel.setLayoutParams(params);
        wheel.spin();
        return wheel;
    }
}
