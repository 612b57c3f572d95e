/*
 * Holds one non-cancelable Dialog showing a loading message. A back press cannot close it, but
 * tapping the cancel button or anywhere on its root view cancels it. cancel and dismiss act only
 * while it is showing.
 */
package melnevex.libv3.ui.custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import melnevex.libv3.R;

/**
 * Customized Loading Dialog.
 */

public class LoadingDialog {
    private Dialog dialog;

    public LoadingDialog(Activity activity) {
        setup(activity);
    }

    private void setup(Activity activity){
        dialog = new Dialog(activity, R.style.loading_dialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.loading_dialog);

        TextView message = (TextView) dialog.findViewById(R.id.loading_message);
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.loading_cancel);

        message.setText(activity.getString(R.string.loading_message));
        cancel.setOnClickListener(cancelListener);

        RelativeLayout root = (RelativeLayout)dialog.findViewById(R.id.loading_root);
        root.setOnClickListener(cancelListener);
    }

    public void show(){
        dialog.show();
    }

    public void cancel(){
        // cancel, unlike dismiss, also notifies any cancel listener set on the dialog.
        if(dialog != null && dialog.isShowing())
            dialog.cancel();
    }

    public void dismiss(){
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * setup attaches it.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel();
        }
    };
}
