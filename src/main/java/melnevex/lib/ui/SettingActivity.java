/*
 * Shows the preferences from the settings XML resource, stored in the shared-preferences file
 * "application_settings", on a layout whose close button finishes the activity.
 */
package melnevex.lib.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;

import melnevex.lib.R;

public class SettingActivity extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Black);
		// Must come before addPreferencesFromResource, so the preferences read and write that
		// named file instead of the default one.
		getPreferenceManager().setSharedPreferencesName("application_settings");
		setContentView(R.layout.activity_setting);
		addPreferencesFromResource(R.xml.settings);
		setupCloseButton();
	}

	/**
	 * Closes the screen when the close button is tapped.
	 */
	private void setupCloseButton()
	{
		Button close = (Button) this.findViewById(R.id.close_button);
		close.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
