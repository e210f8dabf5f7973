/*
 * Reads and writes the app's default shared preferences, where each setting is kept as a numeric
 * string; each getter parses it and falls back to "1" when unset.
 */
package com.misarel.flashlight;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FlashlightPrefs {

	public static int getLightSource(Context context) {
		// A stored value that is not a number makes parseInt throw NumberFormatException.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString(	"pref_light_source",
							"1"));
	}

	public static int getSwitchOnLock(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString(	"pref_switch_on_lock",
							"1"));
	}

	public static int getPowerOn(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString(	"pref_power_on",
							"1"));
	}
	
	public static void setPowerOn(Context context, int flag) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Stored as a string, e.g. 0 becomes "0", so getPowerOn parses it like the list values;
		// commit writes synchronously.
		editor.putString("pref_power_on", flag+"");
		editor.commit();
	}

}
