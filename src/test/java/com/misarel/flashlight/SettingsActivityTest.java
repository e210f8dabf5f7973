/*
 * Robolectric tests of the settings screen. They pick list values the way the list dialog does and
 * read back summaries and stored values through FlashlightPrefs. They also launch the main screen
 * to see a light-source choice take effect, and call the click listeners of the review, other-apps
 * and share entries to inspect the intents those start. The default shared preferences carry a
 * choice from the settings activity to the main activity within a test.
 */
package com.misarel.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera.Parameters;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/** Opens settings and picks a value as the list dialog does: the change listener first, then the store. */
	static SettingsActivity choose(String key, String value) {
		// A fresh settings activity is built for each choice, so its summaries come from the
		// values stored so far.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListPreference pref = (ListPreference) settings.findPreference(key);
		// The listener must accept the value by returning true, otherwise the dialog would not
		// store it.
		assertTrue(pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value));
		// The value is stored only after the listener has run, matching the dialog's order, so the
		// listener sees the old stored value.
		pref.setValue(value);
		return settings;
	}

	@Test
	public void summariesShowStoredChoicesAndFollowChanges() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// With nothing stored yet, the summaries show the default choices.
		assertEquals("Flash and screen", settings.findPreference("pref_light_source").getSummary());
		assertEquals("Switch the light off", settings.findPreference("pref_switch_on_lock").getSummary());

		// Value 3 must both relabel the summary and be readable as the integer 3 through
		// FlashlightPrefs.
		settings = choose("pref_light_source", "3");
		assertEquals("Screen only", settings.findPreference("pref_light_source").getSummary());
		assertEquals(3, FlashlightPrefs.getLightSource(settings));
		settings = choose("pref_switch_on_lock", "2");
		assertEquals("Keep the flash on", settings.findPreference("pref_switch_on_lock").getSummary());
		assertEquals(2, FlashlightPrefs.getSwitchOnLock(settings));
	}

	@Test
	public void lightSourceChoiceDrivesTheMainScreen() {
		// Value 2 keeps the flash lit but leaves the screen dark, and the power icon shows the
		// LED-only state.
		choose("pref_light_source", "2");
		FlashlightActivity activity = FlashlightActivityTest.launch(true, Parameters.FLASH_MODE_TORCH).get();
		FlashlightActivityTest.surfaceAppears(activity);
		FlashlightActivityTest.torchOn(activity);
		FlashlightActivityTest.assertScreen(activity, Color.BLACK, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, R.drawable.ic_settings_light);
		assertEquals(R.drawable.ic_power_on_led, FlashlightActivityTest.icon(activity, R.id.btnPower));

		// Value 3 uses the screen only: no camera is opened even after the surface appears.
		choose("pref_light_source", "3");
		activity = FlashlightActivityTest.launch(true, Parameters.FLASH_MODE_TORCH).get();
		FlashlightActivityTest.surfaceAppears(activity);
		assertNull(activity.camera);
		FlashlightActivityTest.assertScreen(activity, Color.WHITE, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, R.drawable.ic_settings);
		assertEquals(R.drawable.ic_power_on_screen, FlashlightActivityTest.icon(activity, R.id.btnPower));
	}

	static Intent click(SettingsActivity settings, String key) {
		Preference pref = settings.findPreference(key);
		// The listener is called directly and must report the click as handled.
		assertTrue(pref.getOnPreferenceClickListener().onPreferenceClick(pref));
		// getNextStartedActivity removes the intent it returns, so each click sees only the intent
		// it started.
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void reviewOtherAppsAndShareStartTheirIntents() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Intent review = click(settings, "pref_submit_review");
		assertEquals(Intent.ACTION_VIEW, review.getAction());
		// The details link is built from the running package name.
		assertEquals("market://details?id=com.misarel.flashlight", review.getDataString());

		Intent otherApps = click(settings, "pref_other_apps");
		assertEquals(Intent.ACTION_VIEW, otherApps.getAction());
		// The search query is built from the publisher string resource.
		assertEquals("market://search?q=pub:misarel", otherApps.getDataString());

		Intent chooser = click(settings, "pref_share");
		// The share intent is wrapped in a chooser, so the actual send intent is read from its
		// EXTRA_INTENT extra.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Flashlight", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the end of the text is checked, because the share text resource comes before the
		// link.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=com.misarel.flashlight"));
	}
}
