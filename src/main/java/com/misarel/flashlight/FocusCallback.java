package com.misarel.flashlight;

import android.hardware.Camera;

//--------------------------------------------------------------------------------------------------------
//Implementation of Auto Focus Callback of Camera
//--------------------------------------------------------------------------------------------------------
class FocusCallback implements Camera.AutoFocusCallback {
	/**
	 * Kept for the callback, though onAutoFocus does nothing with it.
	 */
	final FlashlightActivity activity; 	// Reference to enclosing activity

	FocusCallback(FlashlightActivity activity) {
		this.activity = activity;
	}

	/**
	 * Empty on purpose: autofocus is started only to trigger flash mode ON, and its result is
	 * ignored.
	 */
	public void onAutoFocus(boolean success, Camera camera) {
	}

}
