/*
 * Handles a click on a settings entry by opening the system app chooser with a plain-text message.
 * The message gives the app name as subject and ends with this app's store link, which is built
 * from the running package name.
 */
package com.misarel.flashlight;

import android.content.Intent;
import android.preference.Preference;

//--------------------------------------------------------------------------------------------------------
//Implementation of On Preference Click for sharing this app's store link
//--------------------------------------------------------------------------------------------------------
class ShareClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity settingsActivity; // Reference to enclosing activity

	ShareClickListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	public boolean onPreferenceClick(Preference pref) {
		final Intent intentShare = new Intent(Intent.ACTION_SEND);
		intentShare.setType("text/plain");
		intentShare.putExtra(Intent.EXTRA_SUBJECT, settingsActivity.getString(R.string.app_name));
		// The share text resource comes first and the link is appended to it. The settings test
		// checks only that the text ends with the link, so the resource's wording can change
		// freely.
		intentShare.putExtra(Intent.EXTRA_TEXT, settingsActivity.getString(R.string.share_text)
				+ "market://details?id=" + settingsActivity.getPackageName());
		// A null chooser title still makes the user pick a target app each time, instead of any
		// default handler being used.
		settingsActivity.startActivity(Intent.createChooser(intentShare, null));
		return true;
	}
}
