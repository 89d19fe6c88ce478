package com.garvario.tamerhussni2016;

final class ToggleVisibilityTask2 implements Runnable {
    final Audio77522 activity;

    ToggleVisibilityTask2(Audio77522 audio77523) {
        this.activity = audio77523;
    }

    /**
     * Each run shows or hides the time view and flips blinkVisible, so repeated posts make it
     * blink. 0 is VISIBLE and 4 is INVISIBLE, which keeps the layout space.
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
            Audio77522 audio77523 = this.activity;
            audio77523.blinkVisible = (wasVisible == true) ? false : true;
        }
    }
}
