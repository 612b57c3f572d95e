/*
 * Declares the widgets of the storage usage settings header so other code can drive them without
 * knowing the layout. They are a process progress bar and button, text views for used, maximum,
 * remaining and minimum capacity, two seek bars, two switches, a filter spinner, the root view and
 * two linear containers.
 */
package melnevex.lib.v3.setting;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public interface UsageStorageSettingHeader {

	public ProgressBar getProcessProgressBar();

	public Button getProcessButton();

	public TextView getUsedTextView();

	public TextView getMaxCapacityTextView();

	public TextView getRemainTextView();

	public TextView getMinCapacityTextView();

	public SeekBar getDataControllerSeekBar();

	public SeekBar getDataMonitorSeekBar();

	public SwitchCompat getAutoDeleteSwitch();

	public SwitchCompat getAskBeforeDeleteSwitch();

	public Spinner getFilterSpinner();

	public View getRootView();

	public LinearLayout getProgressbarCalculatingLinear();

	public LinearLayout getManageSpaceLinear();
}
