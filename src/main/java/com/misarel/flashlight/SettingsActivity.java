package com.misarel.flashlight;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {
	
	/**
	 * Preference values are 1-based strings, so "1" maps to array index 0; a non-number throws
	 * NumberFormatException.
	 */
	final String lightSourceSummary(Object value) {
		return getResources().getStringArray(R.array.light_sources)[Integer.parseInt(value.toString()) - 1];
	}

	final String switchOnLockSummary(Object value) {
		return getResources().getStringArray(R.array.switch_on_lock_select)[Integer.parseInt(value.toString()) - 1];
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings);

		addPreferencesFromResource(R.xml.preferences);

		// Set current light source summary and its change listener
		ListPreference pref = (ListPreference) findPreference("pref_light_source");
		// Summary is set from the stored value now, since the listener reacts only to later
		// changes.
		pref.setSummary(lightSourceSummary(pref.getValue()));
		pref.setOnPreferenceChangeListener(new LightSourceChangeListener(this));

		// Set current switch on lock summary and its change listener
		pref = (ListPreference) findPreference("pref_switch_on_lock");
		pref.setSummary(switchOnLockSummary(pref.getValue()));
		pref.setOnPreferenceChangeListener(new SwitchOnLockChangeListener(this));

		// Set up review button listener
		findPreference("pref_submit_review").setOnPreferenceClickListener(new SubmitReviewClickListener(this));
		
		// Set up other apps button listener
		findPreference("pref_other_apps").setOnPreferenceClickListener(new OtherAppsClickListener(this));
		
		// Set up share button listener
		findPreference("pref_share").setOnPreferenceClickListener(new ShareClickListener(this));
	}
	
}
