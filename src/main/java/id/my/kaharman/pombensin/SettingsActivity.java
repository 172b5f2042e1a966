/*
 * Shows the settings layout, fills it from the settings preference XML, and wires the layout's
 * close button to a SettingsCloseListener for this activity.
 */
package id.my.kaharman.pombensin;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. Its preferences live in the default shared preferences, where
 * MainActivity and PoiLoadingTask read them.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		addPreferencesFromResource(R.xml.settings);
		findViewById(R.id.closeButton).setOnClickListener(new SettingsCloseListener(this));
	}
}
