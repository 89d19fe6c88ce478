package com.garvario.tamerhussni2016;

import android.view.View;

/**
 * Each run flips the view between visible and invisible, so posting it repeatedly makes the view
 * blink.
 */
final class ToggleVisibilityTask implements Runnable {
    final Audio77517 audioScreen;

    ToggleVisibilityTask(Audio77517 audioScreen) {
        this.audioScreen = audioScreen;
    }

    @Override
    public final void run() {
        if (audioScreen.blinkView != null) {
            if (audioScreen.blinkVisible) {
                audioScreen.blinkView.setVisibility(View.VISIBLE);
            } else {
                audioScreen.blinkView.setVisibility(View.INVISIBLE);
            }
            // Flip after applying, so the next run shows the opposite state.
            audioScreen.blinkVisible = !audioScreen.blinkVisible;
        }
    }
}
