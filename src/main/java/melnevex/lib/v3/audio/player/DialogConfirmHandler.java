/*
 * Shows a modal alert with a title, a message, a warning icon and two buttons, and runs one of two
 * callbacks when a button is pressed. Back and outside touches do not close it unless
 * setCancelableDialog enables them later.
 */
package melnevex.lib.v3.audio.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogConfirmHandler {
    AlertDialog dialog;

    public Runnable ans_true = null;
    public Runnable ans_false = null;

    public void Confirm(Context context, String title, String message, String negative_name, String positive_name, Runnable ans_true, Runnable ans_false) {
        this.ans_true = ans_true;
        this.ans_false = ans_false;
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);

        // The buttons call through the public fields, not the parameters, so reassigning ans_true
        // or ans_false after Confirm changes what a press runs. Each field must be non-null by the
        // time its button is pressed.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positive_name, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DialogConfirmHandler.this.ans_true.run();
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negative_name, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DialogConfirmHandler.this.ans_false.run();
            }
        });

        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.show();
    }

    /**
     * This method and setCancelableDialog both need Confirm to have run first, because dialog is
     * only assigned there.
     */
    public void dismissDialog() {
        this.dialog.dismiss();
    }

    public void setCancelableDialog(boolean flag) {
        this.dialog.setCancelable(flag);
        this.dialog.setCanceledOnTouchOutside(flag);
    }
}
