package melnevex.libv3.ui.base.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.libv3.R;

/**
 * The account's settings page of the settings dialog: whether a warning shows before mature
 * content opens. The warning dialogs can only switch it off, so this is where it comes back on.
 */
public class AccountSettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        root.setPadding(padding, padding, padding, padding);

        CheckBox contentWarning = new CheckBox(inflater.getContext());
        contentWarning.setText(R.string.content_warning_title);
        contentWarning.setChecked(ApplicationSetting.isShowContentWarning(inflater.getContext()));
        contentWarning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                ApplicationSetting.setShowContentWarning(button.getContext(), checked);
            }
        });
        root.addView(contentWarning);
        return root;
    }
}
