package com.garvario.tamerhussni2016;

import android.view.View;

final class ToggleVisibilityTask2 implements Runnable {
    final Audio77522 activity;

    ToggleVisibilityTask2(Audio77522 activity) {
        this.activity = activity;
    }

    /**
     * Each run shows or hides the time view and flips blinkVisible, so repeated posts make it
     * blink. INVISIBLE keeps the layout space.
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
            this.activity.blinkVisible = (wasVisible == true) ? false : true;
        }
    }
}
