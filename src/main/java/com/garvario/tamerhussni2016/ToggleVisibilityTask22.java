package com.garvario.tamerhussni2016;

final class ToggleVisibilityTask22 implements Runnable {
	final Audio77524 activity;

	ToggleVisibilityTask22(Audio77524 audio77524) {
		this.activity = audio77524;
	}

	/**
	 * Toggles the time view between VISIBLE (0) and INVISIBLE (4) on each run, flipping
	 * blinkVisible for the next one.
	 */
	public final void run() {
		boolean wasVisible = false;
		if (this.activity.currentTimeView != null) {
			if (this.activity.blinkVisible) {
				wasVisible = true;
				this.activity.currentTimeView.setVisibility(0);
			} else {
				this.activity.currentTimeView.setVisibility(4);
			}
			Audio77524 audio77524 = this.activity;
			boolean visible = wasVisible == true ? false : true;
			audio77524.blinkVisible = visible;
		}
	}
}
