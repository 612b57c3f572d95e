/*
 * Shows a parental control screen with two mutually exclusive age checkboxes, which turn the
 * stored parental control flag on or off. It also has buttons to set, change or remove a numeric
 * password kept in ApplicationSetting. A stored password of 0 (the defaultLevel field) means none
 * is set; it decides which buttons appear, and whether switching to Age 17+ or resuming the screen
 * first asks for the password. Password entry runs in a separate PasswordStep fragment, whose
 * callbacks update this screen's checkboxes, buttons and stored settings. On dismiss, an event is
 * published if the flag differs from its value in onCreate.
 */
package melnevex.lib.ui.dialog;
import melnevex.lib.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.ScreenUtils;
import melnevex.lib.analytic.AnalyticEvents;
import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.ApplicationSetting;

public abstract class ParentalControlDialog extends AnalyticsFragment {


    private CheckBox under17CheckBox;
    private CheckBox age17CheckBox;
    private Button setPasswordButton;
    private Button changePasswordButton;
    private Button removePasswordButton;
    private boolean useFixedSize;

    /**
     * Controls whether the overlay text view is visible. Together with useFixedSize, it makes
     * show() keep the current style instead of applying Theme_Holo_Light.
     */
    private final boolean showOverlayBackground;
    /**
     * Assigned only in verifyPassword. PasswordStep reports outcomes through it and skips the
     * report while it is still null.
     */
    private ParentalControlListener parentalListener;
    /**
     * Stored password value that means none is set. Every password check compares the stored value
     * against it.
     */
    private final int defaultLevel = 0;

    private View contentView;
    /**
     * Snapshot of the enabled flag taken in onCreate. onDismiss compares against it to decide
     * whether to publish PARENTAL_CONTROL_CHANGED.
     */
    private boolean enabledAtStart = false;
    /**
     * A value of -1 means no custom color. The field is read when the view is built, so
     * setOverlayColor must be called first. Since -1 is also the int value of opaque white,
     * passing white leaves the layout's own background.
     */
    private int overlayColor = -1;

    public static final String PARENTAL_CONTROL_TAG = "PARENTAL_CONTROL_DIALOG_FRAGMENT_TAG";
    private Context context;

    public interface ParentalControlListener {
        void onResult(boolean allow);
    }

    public ParentalControlDialog(Context context, boolean useFixedSize, boolean showOverlayBackground) {
        this.context = context;
        this.useFixedSize = useFixedSize;
        this.showOverlayBackground = showOverlayBackground;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before content is set on the window, so this
        // happens right after the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        updateDialogSize();
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateDialogSize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateDialogSize();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
        sendGoogleAnalytics();
    }

    /**
     * Only with useFixedSize and an existing dialog, sizes the window to 98% of the screen width
     * and 90% of its height in dp, then converts to pixels. For example, a 400 by 800 dp screen
     * gives 392 by 720 dp.
     */
    private void updateDialogSize() {
        if (useFixedSize) {
            if (getDialog() != null) {
                int width = ScreenUtils.dpToPx((int) (ScreenUtils.getScreenWidthDp(getActivity()) * 0.98f), getActivity());
                int height = ScreenUtils.dpToPx((int) (ScreenUtils.getScreenHeightDp((Context) getActivity()) * 0.9f), getActivity());
                getDialog().getWindow().setLayout(width, height);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume with a stored password asks for it again, and the answer reaches the
        // subclass through onPasswordResult. With no stored password nothing is asked and
        // onPasswordResult is not called.
        if (ApplicationSetting.getParentalControlPassword(context) != defaultLevel) {
            verifyPassword(new ParentalControlListener() {
                @Override
                public void onResult(boolean allow) {
                    onPasswordResult(allow);
                }
            });
        }
    }

    public abstract void onPasswordResult(boolean allow);

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.parental_control_dialog, null);
        setupContent();
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enabledAtStart = ApplicationSetting.isEnableParentalControl(MelnevexConfig.getInstance().getContext());
    }

    /**
     * Views must be bound first, because the listeners and the button visibility below use those
     * fields.
     */
    private void setupContent() {
        bindViews();
        setupListeners();
        if (ApplicationSetting.getParentalControlPassword(context) == defaultLevel) {
            showSetPasswordButton();
        } else {
            showChangePasswordButtons();
        }
    }

    private void bindViews() {
        under17CheckBox = (CheckBox) contentView.findViewById(R.id.under17_checkbox);
        age17CheckBox = (CheckBox) contentView.findViewById(R.id.age17_checkbox);
        setPasswordButton = (Button) contentView.findViewById(R.id.set_password_button);
        changePasswordButton = (Button) contentView.findViewById(R.id.change_password_button);
        removePasswordButton = (Button) contentView.findViewById(R.id.remove_password_button);
        TextView overlay = (TextView) contentView.findViewById(R.id.overlay_text);
        if (showOverlayBackground) {
            if(overlayColor!=-1){
                overlay.setBackgroundColor(overlayColor);
            }
            overlay.setVisibility(View.VISIBLE);
        }else{
            overlay.setVisibility(View.GONE);
        }
    }
    
    public void setOverlayColor(int color) {
        this.overlayColor = color;
    }

    private void showChangePasswordButtons() {
        setPasswordButton.setVisibility(View.GONE);
        changePasswordButton.setVisibility(View.VISIBLE);
        removePasswordButton.setVisibility(View.VISIBLE);
    }

    private void showSetPasswordButton() {
        setPasswordButton.setVisibility(View.VISIBLE);
        changePasswordButton.setVisibility(View.GONE);
        removePasswordButton.setVisibility(View.GONE);
    }

    /**
     * The two checkboxes act as a radio pair: each select method checks one box and clears the
     * other.
     */
    private void selectUnder17() {
        under17CheckBox.setChecked(true);
        age17CheckBox.setChecked(false);
    }

    private void selectAge17Plus() {
        under17CheckBox.setChecked(false);
        age17CheckBox.setChecked(true);
    }

    private void setupListeners() {
        if (ApplicationSetting.isEnableParentalControl(context)) {
            selectUnder17();
        } else {
            selectAge17Plus();
        }
        
        // Choosing Under 17 turns the flag on at once, without asking for a password.
        under17CheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectUnder17();
                ApplicationSetting.setEnableParentalControl(context, true);
                ((AnalyticsApplication) MelnevexConfig.getInstance().getContext()).trackEvent("parental-control", "set-parental", "Under 17");
            }
        });
        age17CheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching away from Under 17 while a password is stored opens the verify step
                // (8888, not verifying) and returns without changing the flag.
                // PasswordStep.onPasswordVerified applies Age 17+ once the password is accepted.
                if (ApplicationSetting.isEnableParentalControl(context)
                        && ApplicationSetting.getParentalControlPassword(context) != defaultLevel) {
                    showPasswordDialog(8888, false);
                    return;
                }
                selectAge17Plus();
                ApplicationSetting.setEnableParentalControl(context, false);
                ((AnalyticsApplication) MelnevexConfig.getInstance().getContext()).trackEvent("parental-control", "set-parental", "Age 17+");
            }
        });
        setPasswordButton.setOnClickListener(buttonClickListener);
        changePasswordButton.setOnClickListener(buttonClickListener);
        removePasswordButton.setOnClickListener(buttonClickListener);
    }

    // 8: set password, 88: change password, 888: remove password, 8888: verify password
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the clicked button to a level code from the comment above by comparing view
            // ids. A view that matches none of the three buttons gets 8888.
            int level = 8;
            if (v.getId() == setPasswordButton.getId()) {
                level = 8;
            } else if (v.getId() == changePasswordButton.getId()) {
                level = 88;
            } else if (v.getId() == removePasswordButton.getId()) {
                level = 888;
            } else {
                level = 8888;
            }
            showPasswordDialog(level, false);
        }
    };

    /**
     * The parameter defaultLevel is the level code and hides the field of the same name inside
     * this method. The step is shown through the activity's fragment manager, so it is a sibling
     * of this dialog and needs getActivity() to be non-null.
     */
    private void showPasswordDialog(int defaultLevel, final boolean verifying) {
        ParentalPasswordDialog dialog = new PasswordStep(this, defaultLevel, verifying);
        dialog.show(getActivity().getSupportFragmentManager(), "PARENTAL_CONTROL_PASSWORD_DIALOG_FRAGMENT_TAG");
    }

    /**
     * The password step (a shown fragment must be a public static class); its answers act on the
     * parental control screen that asked.
     */
    public static class PasswordStep extends ParentalPasswordDialog {
        /**
         * Null only after the system recreates the step with the no-argument constructor. onCreate
         * then dismisses the step before any callback can reach the owner.
         */
        private final ParentalControlDialog owner;
        private final boolean verifying;

        public PasswordStep(ParentalControlDialog owner, int defaultLevel, boolean verifying) {
            super(owner.context, owner.useFixedSize, defaultLevel);
            this.owner = owner;
            this.verifying = verifying;
        }

        /** The system makes the step again with this constructor; the screen that asked is not kept, so it closes. */
        public PasswordStep() {
            this.owner = null;
            this.verifying = false;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (owner == null) {
                dismiss();
            }
        }

            /**
             * Every path dismisses the step first. A level other than 8888 reports false, whether
             * verifying or not. Level 8888 outside verification (the Age 17+ path) checks Under 17
             * again. Level 8888 while verifying reports false. Reporting needs a listener set by
             * verifyPassword.
             */
            @Override
            public void onConfirmed(DialogFragment dialog, int defaultLevel) {
                dialog.dismiss();
                if (defaultLevel != 8888) {
                    if (verifying) {
                        if (owner.parentalListener != null) {
                            owner.parentalListener.onResult(false);
                        }
                    } else {
                        if (owner.parentalListener != null) {
                            owner.parentalListener.onResult(false);
                        }
                    }
                } else if (defaultLevel == 8888 && !verifying) {
                    owner.selectUnder17();
                } else {
                    if (owner.parentalListener != null) {
                        owner.parentalListener.onResult(false);
                    }
                }
            }

            @Override
            public void onPasswordVerified(DialogFragment dialog, int defaultLevel) {
                // Level 888 removes the password by storing 0, the no-password value, and brings
                // back the Set Password button.
                if (defaultLevel == 888) {
                    ((AnalyticsApplication) MelnevexConfig.getInstance().getContext()).trackEvent("parental-control", "set-password", String.valueOf(false));
                    ApplicationSetting.setParentalControlPassword(owner.context, 0);
                    owner.showSetPasswordButton();
                    dialog.dismiss();
                } else {
                    // Outside verification this is the Age 17+ path, so the flag is turned off and
                    // tracked. While verifying, only the step closes and the listener is not
                    // called from here.
                    if (!verifying) {
                        owner.selectAge17Plus();
                        ApplicationSetting.setEnableParentalControl(owner.context, false);
                        ((AnalyticsApplication) MelnevexConfig.getInstance().getContext()).trackEvent("parental-control", "set-parental", "Age 17+");
                    }
                    dialog.dismiss();
                }
            }

            @Override
            public void onPasswordSet(DialogFragment dialog, int password, int defaultLevel) {
                // Levels 8 and 88 both store the new password and show the change and remove
                // buttons; they differ only in the tracked event. Any other level does nothing and
                // leaves the step open.
                if (defaultLevel == 8) {
                    ((AnalyticsApplication) MelnevexConfig.getInstance().getContext()).trackEvent("parental-control", "set-password", String.valueOf(true));
                    dialog.dismiss();
                    ApplicationSetting.setParentalControlPassword(owner.context, password);
                    owner.showChangePasswordButtons();
                } else if (defaultLevel == 88) {
                    ((AnalyticsApplication) MelnevexConfig.getInstance().getContext()).trackEvent("parental-control", "change-password", "");
                    dialog.dismiss();
                    ApplicationSetting.setParentalControlPassword(owner.context, password);
                    owner.showChangePasswordButtons();
                }
            }
    }

    /**
     * With no password stored this does nothing: the listener is neither stored nor called.
     */
    public void verifyPassword(ParentalControlListener listener) {
        if (ApplicationSetting.getParentalControlPassword(context) != defaultLevel) {
            this.parentalListener = listener;
            showPasswordDialog(8888, true);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Below Honeycomb the plain dialog theme is used, otherwise Holo Light. When both the
        // overlay and fixed size are on, the style is left as it was.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        } else {
            if (!(showOverlayBackground && useFixedSize)) {
                setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
            }
        }
        super.show(manager, tag);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Compared with the onCreate snapshot, so the event fires only when the flag ends up
        // different. Turning it off and back on during one showing publishes nothing.
        if (enabledAtStart != ApplicationSetting.isEnableParentalControl(MelnevexConfig.getInstance().getContext())) {
            AnalyticEvents.getInstance().publish(new AnalyticsEvent(AnalyticsEvent.PARENTAL_CONTROL_CHANGED, null));

        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        } else {
            if (!(showOverlayBackground && useFixedSize)) {
                setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
            }
        }
        return super.show(transaction, tag);
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "parental-control";
    }
}
