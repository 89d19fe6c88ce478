/*
 * Flips the current-time label's visibility each time it runs: it applies blinkVisible and then
 * inverts it, so repeated posts alternate visible and invisible.
 */
package com.garvario.tamerhussni2016;

import android.view.View;

final class BlinkRunnable3 implements Runnable {

	final Audio77576 activity;
	
	BlinkRunnable3(Audio77576 activity) {
		this.activity = activity;
	}
	
	@Override
    public void run() {

    	// With no label the flag is left as is, so blinking resumes in the same phase.
    	if (activity.currentTimeView != null) {
    		if (activity.blinkVisible) {
    			activity.currentTimeView.setVisibility(View.VISIBLE);
    		}
    		else {
    			activity.currentTimeView.setVisibility(View.INVISIBLE);
    		}

    		// toggle loading flag
    		activity.blinkVisible = !activity.blinkVisible;
    	}
    }
	
}
