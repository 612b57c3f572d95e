/*
 * Manages one reusable message dialog for an activity, falling back to FragmentTabs.activity when
 * the given activity is null or finishing. Each show reuses the same Dialog, hiding it first and
 * setting its content again, so only one message is on screen at a time. The close button and a
 * tap on the dialog's base layout both cancel it, which also runs any cancel listener that was
 * set.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;

public class MessageDialogHelper {
    private Activity activity;

    public MessageDialogHelper(Activity activity) {
        // A null or finishing activity cannot host a dialog, so the shared tabs activity is used
        // instead.
        if (activity == null || activity.isFinishing()) {
            activity = FragmentTabs.activity;
        }
        this.activity = activity;
    }

    private Dialog dialog;

    public void show(boolean cancelable, String message) {
        showWithCancelListener(cancelable, message, null);
    }

    public void showWithCancelListener(boolean cancelable, String message,
                                       DialogInterface.OnCancelListener cancelListener) {
        // Shows a dialog with given message. Does not impose a duration, you're responsible for managing
        // show/hide flows for this dialog.
        if (dialog == null) {
            // Created on the first show; later shows hide the existing dialog and refill it.
            dialog = new Dialog(activity, R.style.MessageDialogTheme);
        } else {
            hide();
        }

        dialog.setCancelable(cancelable);
        // Setting the content again replaces the old views, so the close and base listeners are
        // attached to the new views on each show.
        dialog.setContentView(R.layout.dialog_message);

        final TextView text = dialog.findViewById(R.id.text_message);
        ImageButton cancelButton = dialog.findViewById(R.id.button_close);
        cancelButton.setOnClickListener(this.cancelListener);

        RelativeLayout dialogBase = dialog.findViewById(R.id.dialog_base);
        dialogBase.setOnClickListener(this.cancelListener);
        text.setText(message);
        DialogUtils.showDialog(activity, dialog);

        // The listener is set only when one is given, so a call with null leaves any listener from
        // an earlier call in place.
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
    }

    public void hide() {
        DialogUtils.dismissDialog(activity, dialog);
    }

    public void cancel() {
        // Cancels only a dialog that is showing, so calling this before the first show or after a
        // hide does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel();
        }
    };
}
