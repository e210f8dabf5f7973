/*
 * Robolectric tests of the main flashlight screen. Each test fakes whether the device has a flash
 * and which flash modes the camera offers, launches the activity, and where needed simulates the
 * preview surface appearing; the tests expect no camera to be held until then. Static helpers
 * check the background colour, window brightness and button icons that mark the light as on or
 * off, and SettingsActivityTest reuses them. A custom camera shadow exercises the flash-mode
 * fallback path.
 */
package com.misarel.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class FlashlightActivityTest {

	/** Gives the device a flash and the camera the given flash modes, then launches the main screen. */
	static ActivityController<FlashlightActivity> launch(boolean hasFlash, String... flashModes) {
		Context context = RuntimeEnvironment.getApplication();
		// The shadow package manager decides what the flash feature check reports. The no-flash
		// test shows that false leaves only the screen as the light.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, hasFlash);
		// A camera is opened here only to reach its parameters and is released straight away. The
		// tests rely on these flash modes being what the activity's own camera later reports.
		Camera camera = Camera.open();
		shadowOf(camera.getParameters()).setSupportedFlashModes(flashModes);
		camera.release();
		// setup drives create, start and resume, so the returned controller holds an activity that
		// is already resumed and visible.
		return Robolectric.buildActivity(FlashlightActivity.class).setup();
	}

	/** The preview surface appears: the host calls back whoever the holder has registered. */
	static void surfaceAppears(FlashlightActivity activity) {
		SurfaceView preview = activity.findViewById(R.id.surfacePreview);
		SurfaceHolder holder = preview.getHolder();
		// The callbacks are copied to an array first, so a callback that changes the holder's
		// registrations during surfaceCreated cannot disturb the loop.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceCreated(holder);
		}
	}

	static void assertScreen(FlashlightActivity activity, int color, float brightness, int settingsIcon) {
		assertEquals(color, ((ColorDrawable) activity.findViewById(R.id.layoutMain).getBackground()).getColor());
		// A delta of 0 demands an exact match, which suits the fixed brightness override constants
		// being compared.
		assertEquals(brightness, activity.getWindow().getAttributes().screenBrightness, 0f);
		assertEquals(settingsIcon, icon(activity, R.id.btnSettings));
	}

	static int icon(FlashlightActivity activity, int id) {
		// getCreatedFromResId reports which drawable resource was set on the view, so icons are
		// compared by resource id.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static ShadowCamera torchOn(FlashlightActivity activity) {
		// Torch mode alone is not enough: the preview must also be running, and the shadow is
		// returned so callers can check it later for release.
		assertEquals(Parameters.FLASH_MODE_TORCH, activity.camera.getParameters().getFlashMode());
		ShadowCamera camera = shadowOf(activity.camera);
		assertTrue(camera.isPreviewing());
		return camera;
	}

	@Test
	public void launchLightsFlashAndScreenOnceTheSurfaceExists() {
		FlashlightPrefs.setPowerOn(RuntimeEnvironment.getApplication(), 0);
		FlashlightActivity activity = launch(true, Parameters.FLASH_MODE_TORCH).get();
		// Until the surface exists no camera is held, and the screen stays dark with the
		// light-coloured settings icon.
		assertNull(activity.camera);
		assertScreen(activity, Color.BLACK, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, R.drawable.ic_settings_light);

		// Only once the surface appears do the flash and the white, full-brightness screen come on
		// together.
		surfaceAppears(activity);
		torchOn(activity);
		assertScreen(activity, Color.WHITE, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, R.drawable.ic_settings);
		assertEquals(R.drawable.ic_power_on_led_screen, icon(activity, R.id.btnPower));
	}

	@Test
	public void powerButtonSwitchesOffAndOnAgain() {
		FlashlightActivity activity = launch(true, Parameters.FLASH_MODE_TORCH).get();
		surfaceAppears(activity);
		ShadowCamera camera = torchOn(activity);

		activity.findViewById(R.id.btnPower).performClick();
		// Switching off must release the camera, clear the field and store a power state of 0.
		assertTrue(camera.isReleased());
		assertNull(activity.camera);
		assertScreen(activity, Color.BLACK, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, R.drawable.ic_settings_light);
		assertEquals(R.drawable.ic_power_off, icon(activity, R.id.btnPower));
		assertEquals(0, FlashlightPrefs.getPowerOn(activity));

		// A second click must reopen a camera and put it back in torch mode without another
		// surface callback.
		activity.findViewById(R.id.btnPower).performClick();
		torchOn(activity);
		assertScreen(activity, Color.WHITE, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, R.drawable.ic_settings);
		assertEquals(R.drawable.ic_power_on_led_screen, icon(activity, R.id.btnPower));
	}

	@Test
	public void settingsButtonAndMenuItemOpenSettings() {
		FlashlightActivity activity = launch(true).get();
		activity.findViewById(R.id.btnSettings).performClick();
		// getNextStartedActivity removes the intent from the queue, so the menu check below sees
		// only its own launch.
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		RoboMenu menu = new RoboMenu(activity);
		// onCreateOptionsMenu must return true for the menu to be shown at all.
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.settings)));
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutFlashTheScreenAloneLights() {
		FlashlightActivity activity = launch(false, Parameters.FLASH_MODE_TORCH).get();
		assertNull(activity.camera);
		// Without a flash no camera is opened, and the screen is lit right at launch without
		// waiting for the surface.
		assertScreen(activity, Color.WHITE, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, R.drawable.ic_settings);
	}

	@Test
	public void switchOnLockDecidesWhetherPauseReleasesTheCamera() {
		ActivityController<FlashlightActivity> controller = launch(true, Parameters.FLASH_MODE_TORCH);
		surfaceAppears(controller.get());
		ShadowCamera camera = torchOn(controller.get());
		// With the default lock setting, pausing releases the camera.
		controller.pause();
		assertTrue(camera.isReleased());

		// Stored value 2 keeps the flash on across a pause. commit writes synchronously, so the
		// resume below already sees it.
		PreferenceManager.getDefaultSharedPreferences(controller.get()).edit()
				.putString("pref_switch_on_lock", "2").commit();
		controller.resume();
		camera = torchOn(controller.get());
		controller.pause();
		// With that setting the torch survives pause, and only stop releases the camera.
		torchOn(controller.get());
		controller.stop();
		assertTrue(camera.isReleased());
	}

	@Test
	public void restartWaitsForTheSurfaceAgain() {
		ActivityController<FlashlightActivity> controller = launch(true, Parameters.FLASH_MODE_TORCH);
		surfaceAppears(controller.get());
		// After a full stop and restart the old surface no longer counts, so no camera is held
		// until the surface callback fires again.
		controller.pause().stop().restart().resume();
		assertNull(controller.get().camera);
		surfaceAppears(controller.get());
		torchOn(controller.get());
	}

	/** A camera that, like a device's, fails to autofocus before its preview runs. */
	@Implements(Camera.class)
	public static class ShadowPreviewFocusCamera extends ShadowCamera {
		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback callback) {
			// Throwing unless the preview runs means autoFocus reaches the base shadow, which
			// records the request, only if the preview was started first.
			if (!isPreviewing()) {
				throw new RuntimeException("autoFocus failed");
			}
			super.autoFocus(callback);
		}
	}

	@Test
	@Config(shadows = ShadowPreviewFocusCamera.class)
	public void flashFallsBackToFlashModeOnThenToTorchAsLastAttempt() {
		// With only FLASH_MODE_ON supported, the test expects autofocus to have been requested
		// while the preview is running.
		FlashlightActivity activity = launch(true, Parameters.FLASH_MODE_ON).get();
		surfaceAppears(activity);
		ShadowCamera camera = shadowOf(activity.camera);
		assertTrue(camera.hasRequestedAutoFocus());
		assertTrue(camera.isPreviewing());

		// With no flash modes listed, the last attempt sets torch mode and leaves the preview
		// stopped.
		activity = launch(true).get();
		surfaceAppears(activity);
		assertEquals(Parameters.FLASH_MODE_TORCH, activity.camera.getParameters().getFlashMode());
		assertFalse(shadowOf(activity.camera).isPreviewing());
	}
}
