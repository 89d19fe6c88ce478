/*
 * Alternates the current-time view between visible and invisible on each run; a null view is
 * skipped.
 */
package com.garvario.tamerhussni2016;

import android.view.View;

final class BlinkRunnable implements Runnable {
	final Audio77518 activity;

	BlinkRunnable(Audio77518 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
        if (activity.currentTimeView != null)
        {
            activity.currentTimeView.setVisibility(activity.blinkVisible ? View.VISIBLE : View.INVISIBLE);
            // Flipped after applying, so the next run shows the opposite state.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
