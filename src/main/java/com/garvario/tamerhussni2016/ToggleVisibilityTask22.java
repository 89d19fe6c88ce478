package com.garvario.tamerhussni2016;

import android.view.View;

final class ToggleVisibilityTask22 implements Runnable {
	final Audio77524 activity;

	ToggleVisibilityTask22(Audio77524 audio77524) {
		this.activity = audio77524;
	}

	/**
	 * Toggles the time view between VISIBLE and INVISIBLE on each run, flipping
	 * blinkVisible for the next one.
	 */
	public final void run() {
		boolean wasVisible = false;
		if (this.activity.currentTimeView != null) {
			if (this.activity.blinkVisible) {
				wasVisible = true;
				this.activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			this.activity.blinkVisible = wasVisible == true ? false : true;
		}
	}
}
