/*
 * Handles a click on a settings entry by opening this app's store page. The market details URI is
 * built from the running package name, so the link follows whatever package the app is installed
 * under.
 */
package com.misarel.flashlight;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

//--------------------------------------------------------------------------------------------------------
//Implementation of On Preference Click for opening this app's store page
//--------------------------------------------------------------------------------------------------------
class SubmitReviewClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity settingsActivity; // Reference to enclosing activity

	SubmitReviewClickListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	public boolean onPreferenceClick(Preference pref) {
		settingsActivity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + settingsActivity.getPackageName())));
		// Returning true tells the preference framework that the click was consumed.
		return true;
	}
}
