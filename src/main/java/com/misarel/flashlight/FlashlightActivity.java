/*
 * Drives a light that comes from the camera flash, a full-brightness white screen, or both, as
 * chosen by the stored light-source setting. The on/off state lives in shared preferences:
 * onCreate forces it on, the power button toggles it, and startLight or surfaceCreated turn the
 * light on. The flash needs the preview surface, so startLight registers the surface callback and
 * surfaceCreated completes the start once surfaceReady is true. stopFlash releases the camera from
 * powerOff and onStop, and from onPause only when switch-on-lock is 1.
 */
package com.misarel.flashlight;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;
import java.util.List;

public class FlashlightActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * The open camera while the flash is lit; it stays null when closed or when Camera.open
	 * failed, and stopFlash relies on that.
	 */
	Camera camera = null;
	SurfaceHolder previewHolder = null;
	PowerManager.WakeLock wakeLock = null;
	/**
	 * Set by surfaceCreated and cleared by onStart and surfaceDestroyed; startLight lights the
	 * flash directly only while it is true.
	 */
	boolean surfaceReady = false;
	/**
	 * Window attributes captured in onCreate; restoreScreen clears keep-screen-on and the
	 * brightness override on them and applies them again.
	 */
	WindowManager.LayoutParams defaultLayoutParams = null;

	/**
	 * Max screen light.
	 */
	private void setScreenLight() {
		View mainLayout = findViewById(R.id.layoutMain);
		ImageView settingsButton = findViewById(R.id.btnSettings);
		// Sources 1 and 3 use the screen; for source 2 the screen is put back to normal instead.
		if (usesScreenLight()) {
			WindowManager.LayoutParams layoutParams = this.getWindow()
					.getAttributes();
			// Zero dim, keep-screen-on and full brightness keep the white screen at its maximum
			// while the activity is shown.
			layoutParams.dimAmount = 0;
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
			this.getWindow().setAttributes(layoutParams);
			mainLayout.setBackgroundColor(Color.WHITE);
			settingsButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_settings));
		} else {
			restoreScreen();
		}
	}

	/**
	 * Set flash on.
	 */
	private void startFlash(SurfaceHolder surface) {
		// Only sources 1 and 2 open the camera.
		if (usesCameraFlash()) {
			try {
				// Camera.open throws a RuntimeException when the camera cannot be opened; it is
				// dropped, camera stays null and the block below is skipped.
				camera = Camera.open();
			} catch (RuntimeException e) {
			}
			if (camera != null) {
				try {
					// Binds the preview to the SurfaceView's surface, which is why callers wait
					// for surfaceCreated before calling here.
					camera.setPreviewDisplay(surface);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Parameters params = camera.getParameters();
				// getSupportedFlashModes returns null when the camera has no flash setting, hence
				// the null checks below.
				List<String> flashModes = params.getSupportedFlashModes();
				// Prefer torch mode if supported
				if ((flashModes != null) && flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
					// Turn flashlight on
					params.setFlashMode(Parameters.FLASH_MODE_TORCH);
					camera.setParameters(params);
					try {
						camera.startPreview();
					} catch (RuntimeException e) {
					}
				} else if ((flashModes != null) && flashModes.contains(Parameters.FLASH_MODE_ON)) {
					// Without torch, the flash is set on, the preview started and an autofocus
					// run, and then the mode is set back to off.
					params.setFlashMode(Parameters.FLASH_MODE_ON);
					camera.setParameters(params);
					try {
						camera.startPreview();
						// Autofocus fails unless the preview runs.
						camera.autoFocus(new FocusCallback(this));
					} catch (RuntimeException e) {
					}
					// Fresh parameters are read so the off mode is applied on top of the camera's
					// current settings.
					Parameters p = camera.getParameters();
					p.setFlashMode(Parameters.FLASH_MODE_OFF);
					camera.setParameters(p);
				} else {
					// Set flash on as last attempt
					params.setFlashMode(Parameters.FLASH_MODE_TORCH);
					// Fallback when neither mode is listed: torch is requested anyway, and a
					// rejection by setParameters is ignored.
					try {
						camera.setParameters(params);
					} catch (RuntimeException e) {
					}
				}
			}
		}
	}

	/**
	 * Set flash off.
	 */
	private void stopFlash() {
		if (camera != null) {
			// The flash is set off before the preview stops and the camera is released; camera is
			// then nulled so a second call does nothing.
			final Parameters params = camera.getParameters();
			// Turn flashlight off
			params.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
			camera.stopPreview();
			if (previewHolder != null) {
				// Removing the callback stops surfaceCreated from relighting the flash; startLight
				// registers it again.
				previewHolder.removeCallback(this);
			}
			camera.release();
			camera = null;
		}
	}

	/**
	 * @return true, if screen light is set.
	 */
	private boolean usesScreenLight() {
		final int source = FlashlightPrefs.getLightSource(this);
		// Source 1 lights both screen and flash, so it also counts in usesCameraFlash.
		return source == 1
				|| source == 3;
	}

	/**
	 * @return true, if flash is set.
	 */
	private boolean usesCameraFlash() {
		final int source = FlashlightPrefs.getLightSource(this);
		return source == 1
				|| source == 2;
	}

	/**
	 * @return true, if light has to be switched off when device is locked
	 *         (screen turned off).
	 */
	private boolean isSwitchOnLockEnabled() {
		// Any value other than 1 leaves the flash on across onPause, though onStop still releases
		// it.
		return FlashlightPrefs.getSwitchOnLock(this) == 1;
	}

	/**
	 * Launches settings activity.
	 */
	private void openSettings() {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	/**
	 * Light it up!
	 */
	private void startLight() {
		// 0 means off; any other stored value means on.
		final int powerState = FlashlightPrefs.getPowerOn(this);
		
		// Use the camera flash only if the device has one
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			final SurfaceView preview = findViewById(R.id.surfacePreview);
			previewHolder = preview.getHolder();
			previewHolder.addCallback(this);
			// Wait until surface is ready.
			if (surfaceReady && powerState != 0) {
				startFlash(previewHolder);
				setScreenLight();
			}
		} else if (powerState != 0) {
			// Devices without a flash only ever use the screen.
			setScreenLight();
		}

		updatePowerButton();
	}

	/**
	 * Switches everything off.
	 */
	private void powerOff() {
		// Screen and camera are both reset whatever the light source.
		restoreScreen();
		stopFlash();

		updatePowerButton();
	}

	private void restoreScreen() {
		View mainLayout = findViewById(R.id.layoutMain);
		ImageView settingsButton = findViewById(R.id.btnSettings);
		// Changes the saved default attributes in place, then applies them to the window.
		final WindowManager.LayoutParams layoutParams = defaultLayoutParams;
		layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		this.getWindow().setAttributes(layoutParams);
		mainLayout.setBackgroundColor(Color.BLACK);
		settingsButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_settings_light));
	}

	private void updatePowerButton() {
		ImageView button = findViewById(R.id.btnPower);
		final int source = FlashlightPrefs.getLightSource(this);

		// Icon follows power and source: 1 shows LED and screen, 2 LED only, any other value such
		// as 3 screen only.
		if (FlashlightPrefs.getPowerOn(this) != 0) {
			if (source == 1) {
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_power_on_led_screen));
			} else if (source == 2) {
				button.setImageDrawable(getResources().getDrawable(R.drawable.ic_power_on_led));
			} else {
				button.setImageDrawable(getResources().getDrawable(R.drawable.ic_power_on_screen));
			}
		} else {
			button.setImageDrawable(getResources().getDrawable(R.drawable.ic_power_off));
		}
	}

	public void onClickPower(View view) {		
		// The stored flag is flipped first, so powerOff, startLight and updatePowerButton read the
		// new state.
		if (FlashlightPrefs.getPowerOn(this) != 0) {
			FlashlightPrefs.setPowerOn(this, 0);
			powerOff();
		} else {
			FlashlightPrefs.setPowerOn(this, 1);
			startLight();
		}
	}

	public void onClickSettings(View view) {		
		openSettings();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		defaultLayoutParams = this.getWindow().getAttributes();
		// Each launch starts with the light on, whatever flag was stored before.
		FlashlightPrefs.setPowerOn(this, 1);

		updatePowerButton();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}
	
	/**
	 * Event Handling for Individual menu item selected
	 * Identify single menu item by it's id
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.settings:
				openSettings();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onPause() {
		// When switch-on-lock is 1 the flash goes off on pause; the screen settings are left as
		// they are.
		if (isSwitchOnLockEnabled()) {
			stopFlash();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Relights with the current settings, for example after returning from SettingsActivity.
		startLight();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Cleared so startLight waits for surfaceCreated of the new surface rather than trusting
		// an older one.
		surfaceReady = false;
	}

	@Override
	protected void onStop() {
		// The camera is released whenever the activity stops, regardless of switch-on-lock.
		stopFlash();
		super.onStop();
	}

	// --------------------------------------------------------------------------------------------------------
	// Implementation of Callback methods of Preview
	// --------------------------------------------------------------------------------------------------------
	public void surfaceCreated(SurfaceHolder holder) {
		// The surface now exists; if power is on this completes the start that startLight
		// deferred.
		surfaceReady = true;
		// Turn flashlight on if needed.
		if (FlashlightPrefs.getPowerOn(this) != 0) {
			startFlash(holder);
			setScreenLight();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// Only the preview is stopped; the camera stays open until stopFlash releases it.
			camera.stopPreview();
		}
		surfaceReady = false;
	}

}
