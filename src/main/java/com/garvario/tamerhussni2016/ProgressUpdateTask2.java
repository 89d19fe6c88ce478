package com.garvario.tamerhussni2016;

final class ProgressUpdateTask2 implements Runnable {
    final Audio77523 activity;

    ProgressUpdateTask2(Audio77523 audio77523) {
        this.activity = audio77523;
    }

    /**
     * Posts itself again every second only while playing; once playback stops, the loop ends until
     * it is posted anew.
     */
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int currentPos = this.activity.audioService.getCurrentPosition();
                // A position of -1 is still passed to the seek bar, but the label shows "0:00".
                if (currentPos != -1) {
                    this.activity.seekBar.setProgress(currentPos);
                    this.activity.setCurrentTime(Audio77523.formatTime(currentPos));
                } else {
                    this.activity.seekBar.setProgress(currentPos);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000L);
                }
            } else {
                // With no seek bar yet, the state is refreshed instead and nothing is rescheduled.
                Audio77523.refreshState();
            }
        }
    }
}
