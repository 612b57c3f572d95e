package melnevex.libv3.ui.base.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import melnevex.libv3.R;
import melnevex.libv3.ui.base.fragments.ScreenHolder;

/**
 * Tells the user that the action needs a signed-in account and offers to sign in.
 */
public class PromptDialog extends DialogFragment {

    public static PromptDialog newInstance() {
        return new PromptDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.loginRequired)
                .setMessage(R.string.loginRequiredMessage)
                .setPositiveButton(R.string.menu_sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (ScreenHolder.getInstance().getScreen() != null) {
                            ScreenHolder.getInstance().getScreen().setLoading(false);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
