/*
 * Sets the switch-on-lock preference's summary to the label for the newly chosen value and accepts
 * the change.
 */
package com.misarel.flashlight;

import android.preference.Preference;

class SwitchOnLockChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingsActivity settingsActivity; // Reference to enclosing activity

	SwitchOnLockChangeListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	public boolean onPreferenceChange(Preference pref, Object value) {
		pref.setSummary(settingsActivity.switchOnLockSummary(value));
		return true;
	}

}
