/*
 * Inflates the usage-storage header layout into itself and hands its child views to the settings
 * screen through the UsageStorageSettingHeader getters. Each getter looks up its view by id on
 * every call instead of caching it, and returns null if the layout lacks that id.
 */
package melnevex.libv3.ui.base.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import melnevex.lib.v3.setting.UsageStorageSettingHeader;
import melnevex.libv3.R;

public class UsageStorageHeaderView extends LinearLayout implements UsageStorageSettingHeader {
  public UsageStorageHeaderView(Context context) {
    super(context);
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // attachToRoot true makes the layout's views children of this LinearLayout, which every getter
    // below depends on.
    inflater.inflate(R.layout.view_usage_storage_header, this, true);
  }

  @Override
  public TextView getUsedTextView() {
    // The cast throws ClassCastException if the view with this id has a different type; the same
    // holds for each getter.
    return (TextView) findViewById(R.id.usage_used_text);
  }

  @Override
  public TextView getRemainTextView() {
    return (TextView) findViewById(R.id.usage_remain_text);
  }

  @Override
  public TextView getMinCapacityTextView() {
    return (TextView) findViewById(R.id.usage_min_capacity_text);
  }

  @Override
  public TextView getMaxCapacityTextView() {
    return (TextView) findViewById(R.id.usage_max_capacity_text);
  }

  @Override
  public SeekBar getDataMonitorSeekBar() {
    return (SeekBar) findViewById(R.id.usage_data_monitor_seek_bar);
  }

  @Override
  public SeekBar getDataControllerSeekBar() {
    return (SeekBar) findViewById(R.id.usage_data_controller_seek_bar);
  }

  @Override
  public LinearLayout getProgressbarCalculatingLinear() {
    return (LinearLayout) findViewById(R.id.usage_calculating_layout);
  }

  @Override
  public SwitchCompat getAskBeforeDeleteSwitch() {
    return (SwitchCompat) findViewById(R.id.usage_ask_before_delete_switch);
  }

  @Override
  public SwitchCompat getAutoDeleteSwitch() {
    return (SwitchCompat) findViewById(R.id.usage_auto_delete_switch);
  }

  @Override
  public Button getProcessButton() {
    return (Button) findViewById(R.id.usage_process_button);
  }

  @Override
  public ProgressBar getProcessProgressBar() {
    return (ProgressBar) findViewById(R.id.usage_process_progress);
  }

  @Override
  public Spinner getFilterSpinner() {
    return (Spinner) findViewById(R.id.usage_filter_spinner);
  }

  @Override
  public LinearLayout getManageSpaceLinear() {
    return (LinearLayout) findViewById(R.id.usage_manage_space_layout);
  }

  @Override
  public View getRootView() {
    // Overrides View.getRootView, which normally returns the topmost view of the window hierarchy,
    // so this class returns itself instead.
    return this;
  }
}
