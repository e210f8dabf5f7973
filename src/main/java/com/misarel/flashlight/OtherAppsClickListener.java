package com.misarel.flashlight;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

//--------------------------------------------------------------------------------------------------------
//Implementation of On Preference Click for searching the store for the maker's apps
//--------------------------------------------------------------------------------------------------------
class OtherAppsClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity settingsActivity; // Reference to enclosing activity

	OtherAppsClickListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	/**
	 * Returning true marks the click as handled. The "pub:" query asks the store to list the apps
	 * filed under the publisher string.
	 */
	public boolean onPreferenceClick(Preference pref) {
		settingsActivity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=pub:" + settingsActivity.getString(R.string.publisher))));
		return true;
	}
}
