/*
 * Builds a dialog with a title bar, an optional divider, a close button and an optional right
 * button, and hosts a content fragment supplied by the subclass inside it. Setters write into a
 * DialogConfig that onCreateView reads once while inflating, so a setting only shows if it is made
 * before the view is built. Each instance adds itself to the shared openDialogs list when
 * constructed, and dismissAll empties that list. Both show overloads apply the same frameless
 * style first.
 */
package melnevex.lib.ui.dialog;
import melnevex.lib.R;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.analytic.AnalyticsHostActivity;

public abstract class BaseDialogFragment extends AnalyticsFragment {

    /**
     * Holds the title bar settings. Background and divider come from the constructor, while title,
     * button visibility and listener keep their defaults until the outer setters change them.
     */
    public static class DialogConfig {

        private int backgroundColor = android.R.color.darker_gray;
        private boolean showDivider = true;
        private String title = "";
        private boolean showRightButton = false;
        private boolean showCloseButton = true;
        private View.OnClickListener rightButtonListener;

        public DialogConfig(int backgroundColor, boolean showDivider) {
            this.backgroundColor = backgroundColor;
            this.showDivider = showDivider;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setRightButtonVisible(boolean visible) {
            showRightButton = visible;
        }

        public void setCloseButtonVisible(boolean visible) {
            showCloseButton = visible;
        }

        public void setRightButtonListener(View.OnClickListener listener) {
            this.rightButtonListener = listener;
        }
    }

    protected DialogConfig config;
    /**
     * Shared by all instances. Entries are added in the constructors and removed only by
     * dismissAll, not when a single dialog closes.
     */
    public static final ArrayList<DialogFragment> openDialogs = new ArrayList<>();

    public BaseDialogFragment(int backgroundColorRes, boolean showDivider) {
        config = new DialogConfig(backgroundColorRes, showDivider);
        openDialogs.add(this);
    }

    public BaseDialogFragment() {
        config = new DialogConfig(android.R.color.darker_gray, true);
        openDialogs.add(this);
    }

    /**
     * Allows state loss so it can run after state has been saved. NullPointerException and
     * IllegalStateException from one dialog are swallowed, so the loop still reaches the rest.
     * Clearing the list afterward makes a second call a no-op.
     */
    public static void dismissAll() {
        for (DialogFragment dialog : openDialogs) {
            if (dialog != null)
                try {
                    dialog.dismissAllowingStateLoss();
                }catch(NullPointerException | IllegalStateException ex){
                }
        }
        openDialogs.clear();
    }

    /**
     * Null or empty titles are ignored and the previous title is kept; it starts as an empty
     * string.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)){
            config.setTitle(title);
        }
    }

    /**
     * Also makes the button visible. With a null listener the button still shows, but clicks do
     * nothing because the handler checks for null.
     */
    public void setRightButtonListener(View.OnClickListener listener) {
        config.setRightButtonVisible(true);
        config.setRightButtonListener(listener);
    }

    public void hideRightButton() {
        config.setRightButtonVisible(false);
    }

    public void setCloseButtonVisible(boolean visible) {
        config.setCloseButtonVisible(visible);
    }

    /**
     * May return null, in which case nothing is added. onCreateView calls it up to three times, so
     * it should return the same instance each time.
     */
    protected abstract AnalyticsHostActivity getContentFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_base, container, false);
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.close_button);
        FrameLayout layoutTitleBar = (FrameLayout) view.findViewById(R.id.title_bar);
        TextView textTitle = (TextView) view.findViewById(R.id.title_text);
        View lineDivider = view.findViewById(R.id.divider);
        ImageButton rightButton = (ImageButton) view.findViewById(R.id.right_button);
        if(config.showDivider){
            lineDivider.setVisibility(View.VISIBLE);
        }else{
            lineDivider.setVisibility(View.GONE);
        }
        textTitle.setText(config.title);
        // backgroundColor holds a color resource id, so it is resolved through the resources
        // rather than used as a color value.
        layoutTitleBar.setBackgroundColor(getResources().getColor(config.backgroundColor));
        if (!config.showCloseButton) {
            closeButton.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        if (!config.showRightButton) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (config.rightButtonListener != null)
                        config.rightButtonListener.onClick(v);
                }
            });
        }


        // The fragment is added only when the container is empty, so a child fragment restored
        // after recreation is not joined by a second copy.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (getContentFragment() != null
                && getChildFragmentManager().findFragmentById(R.id.content_container) == null) {
            getContentFragment().setFragmentManager(this);
            transaction.add(R.id.content_container, getContentFragment());
            transaction.commit();
        }
        return view;
    }
    

    @Override
    public void show(FragmentManager manager, String tag) {
        // The style is set on every show so that the dialog created afterward uses the frameless
        // theme.
        setStyle(STYLE_NO_FRAME, R.style.base_dialog_theme);
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        setStyle(STYLE_NO_FRAME, R.style.base_dialog_theme);
        return super.show(transaction, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        return dialog;
    }
}
