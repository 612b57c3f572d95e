package melnevex.lib.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.v3.utils.SharedPreferenceUtils.ReadingPreferences;
import melnevex.lib.v3.utils.SharedPreferenceUtils.ReadingPreferences.PrefIntValue;
import melnevex.lib.v3.utils.SharedPreferenceUtils.ReadingPreferences.PrefKey;

/**
 * The settings page of the readers' preferences: the reading theme, facing pages in landscape,
 * the contents list made of the book's chapters, and locking the screen orientation. Each choice
 * is saved at once in the reading preferences that the readers read when they open.
 */
@SuppressLint("ValidFragment")
public abstract class ReadingPreferencesDialog extends AnalyticsFragment {

    private final Context context;
    private final boolean isTablet;
    private final boolean showHeader;

    public ReadingPreferencesDialog(Context context, boolean isTablet, boolean showHeader) {
        this.context = context;
        this.isTablet = isTablet;
        this.showHeader = showHeader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context ctx = inflater.getContext();
        LinearLayout list = new LinearLayout(ctx);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * ctx.getResources().getDisplayMetrics().density);
        list.setPadding(padding, padding, padding, padding);
        if (showHeader) {
            TextView header = new TextView(ctx);
            header.setText("Reading preferences");
            header.setTextSize(20);
            list.addView(header);
        }

        TextView themeLabel = new TextView(ctx);
        themeLabel.setText("Theme");
        list.addView(themeLabel);
        RadioGroup themes = new RadioGroup(ctx);
        themes.setOrientation(RadioGroup.HORIZONTAL);
        final PrefIntValue[] themeValues = {PrefIntValue.THEME_NORMAL, PrefIntValue.THEME_SEPIA, PrefIntValue.THEME_NIGHT};
        String[] themeNames = {"Normal", "Sepia", "Night"};
        int theme = ReadingPreferences.getValue(ctx, PrefIntValue.THEME_NORMAL, PrefKey.KEY_THEME);
        for (int i = 0; i < themeValues.length; i++) {
            RadioButton button = new RadioButton(ctx);
            button.setId(View.generateViewId());
            button.setText(themeNames[i]);
            button.setTag(themeValues[i]);
            themes.addView(button);
            if (themeValues[i].getCode() == theme) {
                button.setChecked(true);
            }
        }
        themes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checked = group.findViewById(checkedId);
                if (checked != null) {
                    ReadingPreferences.setValue(ctx, (PrefIntValue) checked.getTag(), PrefKey.KEY_THEME);
                }
            }
        });
        list.addView(themes);

        Switch doublePage = addSwitch(list, "Facing pages in landscape",
                ReadingPreferences.getValue(ctx, PrefIntValue.SINGLE_PAGE, PrefKey.KEY_LANDSCAPE) == PrefIntValue.DOUBLE_PAGE.getCode());
        doublePage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ReadingPreferences.setValue(ctx, isChecked ? PrefIntValue.DOUBLE_PAGE : PrefIntValue.SINGLE_PAGE, PrefKey.KEY_LANDSCAPE);
            }
        });
        addBooleanSwitch(list, "Contents from the chapters", PrefKey.KEY_ENABLE_TOC);
        addBooleanSwitch(list, "Lock screen orientation", PrefKey.KEY_LOCK_SCREEN);

        ScrollView scroll = new ScrollView(ctx);
        scroll.addView(list);
        return scroll;
    }

    private Switch addSwitch(LinearLayout list, String label, boolean checked) {
        Switch view = new Switch(list.getContext());
        view.setText(label);
        view.setChecked(checked);
        list.addView(view);
        return view;
    }

    private void addBooleanSwitch(LinearLayout list, String label, final PrefKey key) {
        final Context ctx = list.getContext();
        addSwitch(list, label, ReadingPreferences.getValue(ctx, key)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ReadingPreferences.setValue(ctx, isChecked, key);
            }
        });
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "reading-preferences";
    }
}
