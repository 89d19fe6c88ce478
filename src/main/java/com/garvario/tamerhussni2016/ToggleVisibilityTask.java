/*
 * Blinks the current-time view: each run shows or hides it according to blinkVisible, then flips
 * the flag so the next run does the opposite.
 */
package com.garvario.tamerhussni2016;

import android.view.View;

final class ToggleVisibilityTask implements Runnable {
    final Audio77592 audioScreen;

    ToggleVisibilityTask(Audio77592 audioScreen) {
        this.audioScreen = audioScreen;
    }

    @Override
    public final void run() {
        // With no view, the flag is left unchanged, and the task never reschedules itself.
        if (audioScreen.currentTimeView != null) {
            if (audioScreen.blinkVisible) {
                audioScreen.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audioScreen.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audioScreen.blinkVisible = !audioScreen.blinkVisible;
        }
    }
}
