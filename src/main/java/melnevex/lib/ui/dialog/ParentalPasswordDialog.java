/*
 * Shows a modal DialogFragment for a parental-control PIN that sets a new one, changes the stored
 * one or checks an entry against it, by the mode passed to the constructor. onCreateView inflates
 * the layout and setUp wires it by mode; the submit handler reads the text fields, compares them
 * with ApplicationSetting's stored password where the mode needs it, and reports through one of
 * three abstract callbacks that a subclass implements. Failed checks shake the submit button and
 * show a toast. onActivityCreated raises the soft keyboard, dismiss toggles it before closing, and
 * onStart settles the window width.
 */
package melnevex.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import melnevex.lib.R;
import melnevex.lib.ScreenUtils;
import melnevex.lib.v3.utils.ApplicationSetting;

public abstract class ParentalPasswordDialog extends DialogFragment {
    public static final String TAG = "PARENTAL_CONTROL_PASSWORD_DIALOG_FRAGMENT_TAG";
    /**
     * The four mode values are distinct (8, 88, 888 and 8888) and are only compared for equality.
     * Any other int, including the 0 left by the no-argument constructor, falls into the verify
     * branch of the submit handler.
     */
    public static final int MODE_SET = 2 * 2 * 2;
    public static final int MODE_CHANGE = 2 * 2 * 22;
    public static final int MODE_VERIFY = 888;
    public static final int MODE_VERIFY_ONLY = 8888;

    private View rootView;
    private TextView oldPasswordLabel;
    private EditText oldPasswordInput;
    private TextView newPasswordLabel;
    private EditText newPasswordInput;
    private TextView skipButton;
    private TextView submitButton;
    private Context context;
    private boolean useFixedSize;
    private int mode;
    private Typeface typeface;

    /**
     * The system makes the dialog again with this constructor: it takes the activity as its context
     * when it attaches, and a subclass that cannot act on its answers closes it.
     */
    public ParentalPasswordDialog() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps a context given to the three-argument constructor and fills it in only on
        // recreation, where it is still null; the keyboard calls, toasts and password lookup all
        // need it.
        if (this.context == null) {
            this.context = context;
        }
    }

    public ParentalPasswordDialog(Context context, boolean useFixedSize, int mode) {
        this.context = context;
        this.useFixedSize = useFixedSize;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        this.mode = mode;
        // Not cancelable, so back presses and touches outside do not close it; it stays open until
        // code dismisses it.
        this.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //full width
        if(!useFixedSize){
            // Only the full-width case is set this early; onStart sets the size again for both
            // cases once the dialog is starting.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        //transparent
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.dialog_parental_password, null);
        setUp();

        return rootView;
    }

    private void setUp() {
        // Order matters: bindListeners reads the view fields that findViews assigns.
        findViews();
        bindListeners();
    }

    private void bindListeners() {
        // Verify modes ask for one entry only, so the second label and field are removed from the
        // layout.
        if(mode == MODE_VERIFY || mode == MODE_VERIFY_ONLY){
            hideNewPasswordFields();
        }

        if(mode == MODE_CHANGE){
            oldPasswordLabel.setText("Old " + getString(R.string.password));
            newPasswordLabel.setText("New " + getString(R.string.password));
        }

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip reports the current mode to the subclass without reading or checking either
                // field.
                onConfirmed(ParentalPasswordDialog.this, mode);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set mode: the first field must be at least 4 characters and the second must
                // match it exactly. For example "1234"/"1234" passes and reaches onPasswordSet as
                // the int 1234, "123"/"123" fails the length check, and "1234"/"1243" fails the
                // match.
                if(mode == MODE_SET){
                    //if old password <4, alert(invalid password format)
                    String oldPass = oldPasswordInput.getText().toString();
                    String newPass = newPasswordInput.getText().toString();

                    if(oldPass.length() < 4){
                        showError(getString(R.string.invalid_password_format));
                    }else {
                        if(oldPass.isEmpty() || !oldPass.equals(newPass)){
                            showError("Password not match");
                        }else {
                            onPasswordSet(ParentalPasswordDialog.this, Integer.parseInt(newPass), mode);
                        }
                    }
                }else if(mode == MODE_CHANGE){
                    String oldPass = oldPasswordInput.getText().toString();
                    String newPass = newPasswordInput.getText().toString();
                    // The old entry is parsed and compared as an int with the stored password, so
                    // leading zeros do not count: "0042" and "42" both read as 42.
                    if(oldPass.isEmpty() || Integer.parseInt(oldPass) != ApplicationSetting.getParentalControlPassword(context)) {
                        showError("Wrong old password");
                    }else {
                        // Unlike set mode, the new entry here must be exactly 4 characters, and it
                        // is not compared with a repeated entry.
                        if(newPass.isEmpty() || newPass.length() != 4){
                            showError(getString(R.string.invalid_password_format));
                        }else {
                            onPasswordSet(ParentalPasswordDialog.this, Integer.parseInt(newPass), mode);
                        }
                    }
                }else {
                    // Verify, verify-only and any unrecognised mode check only the first field
                    // against the stored password.
                    String oldPass = oldPasswordInput.getText().toString();
                    if(oldPass.isEmpty() || Integer.parseInt(oldPass) != ApplicationSetting.getParentalControlPassword(context)){
                        showError("Password not match");
                    }else {
                        onPasswordVerified(ParentalPasswordDialog.this, mode);
                    }
                }
            }
        });
    }

    /**
     * Errors shake the submit button for 500 ms and show a short toast; the dialog stays open for
     * another try.
     */
    private void showError(String message){
        YoYo.with(Techniques.Tada)
                .duration(500L)
                .playOn(submitButton);

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posting to the handler runs this after the current lifecycle step finishes, so the root
        // view exists when it takes focus and the keyboard is toggled.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                rootView.requestFocus();
                InputMethodManager imgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }

    @Override
    public void dismiss() {
        // Toggles the keyboard raised in onActivityCreated before the dialog closes; context must
        // already be set.
        InputMethodManager imgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        super.dismiss();
    }

    public abstract void onPasswordSet(DialogFragment dialog, int newPassword, int mode);
    public abstract void onPasswordVerified(DialogFragment dialog, int mode);
    public abstract void onConfirmed(DialogFragment dialog, int mode);

    private void findViews() {
        oldPasswordLabel = (TextView) rootView.findViewById(R.id.old_password_label);
        oldPasswordInput = (EditText) rootView.findViewById(R.id.old_password_input);
        newPasswordLabel = (TextView) rootView.findViewById(R.id.new_password_label);
        newPasswordInput = (EditText) rootView.findViewById(R.id.new_password_input);
        skipButton = (TextView) rootView.findViewById(R.id.skip_button);
        submitButton = (TextView) rootView.findViewById(R.id.submit_button);
        submitButton.setTypeface(typeface);
        skipButton.setTypeface(typeface);
    }

    private void hideNewPasswordFields() {
        newPasswordLabel.setVisibility(View.GONE);
        newPasswordInput.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width;
            // When useFixedSize is true the window is a fixed 500 dp wide, and otherwise it matches
            // the parent.
            if(useFixedSize){
                width = ScreenUtils.dpToPx(500, context);
            }else {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
