/*
 * Keeps the light-source preference's summary in step with the user's choice by asking the
 * settings activity for the label of the new value.
 */
package com.misarel.flashlight;

import android.preference.Preference;

//--------------------------------------------------------------------------------------------------------
//Implementation of On Preference Changed for setting light source summary
//--------------------------------------------------------------------------------------------------------
class LightSourceChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingsActivity settingsActivity; // Reference to enclosing activity

	LightSourceChangeListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	public boolean onPreferenceChange(Preference pref, Object value) {
		// Value "2" shows the second entry of the light_sources array; returning true lets the new
		// value be saved.
		pref.setSummary(settingsActivity.lightSourceSummary(value));
		return true;
	}
}
