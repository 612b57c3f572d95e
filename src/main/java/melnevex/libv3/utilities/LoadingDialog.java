/*
 * Wraps an Android Dialog that shows the dialog_loading layout with no title bar; touching outside
 * the dialog does not cancel it. build or buildWithMessage must run before show or dismiss, both
 * of which do nothing until a dialog exists. Each build call creates a new Dialog and replaces the
 * reference to the previous one.
 */
package melnevex.libv3.utilities;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.libv3.R;

public class LoadingDialog {

    private Context context;
    private Dialog dialog;
    private TextView messageView;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    public LoadingDialog build() {
        if (context != null) {
            dialog = new Dialog(context);
            // With a non-null root, inflate attaches the layout to the new LinearLayout and
            // returns that LinearLayout, so the content view is a wrapper that holds
            // dialog_loading.
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, new LinearLayout(context));

            if (dialog.getWindow() != null) {
                // requestFeature must come before setContentView; Android throws if it is called
                // after content has been added.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }

            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    public LoadingDialog buildWithMessage(String message) {
        if (context != null) {
            dialog = new Dialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, new LinearLayout(context));

            if (dialog.getWindow() != null) {
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }

            dialog.setCanceledOnTouchOutside(false);
            // The wrapper's children are searched, so loading_message inside dialog_loading is
            // found; a layout without that id makes setText throw.
            messageView = (TextView) view.findViewById(R.id.loading_message);
            messageView.setText(message);
            dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    public void show() {
        // Skips the call when no dialog has been built or the dialog is already showing, so
        // repeated calls do not stack.
        if (dialog != null && dialog.getWindow() != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
