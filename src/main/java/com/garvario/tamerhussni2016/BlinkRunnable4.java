package com.garvario.tamerhussni2016;

import android.view.View;

/**
 * Each run flips the visibility of the time view, so repeated posts make it blink.
 */
final class BlinkRunnable4 implements Runnable {
	final Audio77590 audio;

	BlinkRunnable4(final Audio77590 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		// While the view is null, the phase does not flip.
		if (this.audio.currentTimeView != null) {
			if (this.audio.blinkVisible) {
				this.audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.audio.currentTimeView.setVisibility(View.INVISIBLE);
			}

			this.audio.blinkVisible = (!this.audio.blinkVisible);
		}
	}
}
