/*
 * Base for the full-screen support dialogs. Both show overloads apply a frameless full-screen
 * style before showing. onStart then sets the window animation and background colour. setupDialog
 * routes the hardware back key to onBackPressed, which subclasses can override and which dismisses
 * by default.
 */
package melnevex.libv3.helpshift;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import melnevex.libv3.R;

public abstract class HelpShiftDialogFragment extends TrackedDialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        // getDialog or its window can be null, for example when the fragment does not show as a
        // dialog; styling is skipped in that case.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.dialog_background)));
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_UP runs onBackPressed once per press rather than for
                // both down and up. Returning true consumes the key, so the dialog's own cancel
                // does not also run.
                if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        });
    }

    protected void onBackPressed() {
        dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The style has to be set before super.show, because DialogFragment reads it when it
        // creates the dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog);
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog);
        return super.show(transaction, tag);
    }
}
