/*
 * Copies the player's position into the seek bar and time label, then reposts seekUpdater one
 * second later while the player is playing, so updates stop once playback stops.
 */
package com.garvario.tamerhussni2016;

final class ProgressUpdateRunnable implements Runnable {
    final Audio77518 activity;

    ProgressUpdateRunnable(Audio77518 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null)
            if (activity.seekBar != null)
            {
                int progress = activity.audioService.getPosition();
                // A position of -1 is written to the bar as is, while the label shows 0:00.
                if (progress != -1)
                {
                    activity.seekBar.setProgress(progress);
                    activity.setCurrentTime(TimeFormatter.format(progress));
                } else
                {
                    activity.seekBar.setProgress(progress);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
            } else
            {
            }
    }
}
