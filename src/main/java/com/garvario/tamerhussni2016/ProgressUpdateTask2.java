/*
 * Shows the service's playback position on the seek bar and the current-time label, and reposts
 * activity.seekUpdater after 1000 ms while the service is playing.
 */
package com.garvario.tamerhussni2016;

final class ProgressUpdateTask2 implements Runnable {
    final Audio77522 activity;

    ProgressUpdateTask2(Audio77522 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int currentPos = this.activity.audioService.getPosition();
                // A position of -1 still goes to the seek bar as is, while the label falls back to
                // 0:00.
                if (currentPos != -1) {
                    this.activity.seekBar.setProgress(currentPos);
                    this.activity.setCurrentTimeText(TimeFormatter.format(currentPos));
                } else {
                    this.activity.seekBar.setProgress(currentPos);
                    this.activity.setCurrentTimeText("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    // Once playback pauses or stops the chain ends until the updater is posted
                    // again.
                    this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000L);
                }
            } else {
                // With no seek bar yet, nothing is rescheduled.
            }
        }
    }
}
