/*
 * Updates the audio screen's seek bar and elapsed-time text from the service's playback position.
 * While playback continues, it posts the screen's progressUpdater again one second later.
 */
package com.garvario.tamerhussni2016;

final class ProgressUpdateTask implements Runnable {
    final Audio77592 audioScreen;

    ProgressUpdateTask(Audio77592 audioScreen) {
        this.audioScreen = audioScreen;
    }

    @Override
    public final void run() {
        if (audioScreen.audioService != null) {
            if (audioScreen.seekBar != null) {
                int currentPosition = audioScreen.audioService.getPosition();
                // A position of -1 is still written to the seek bar, but the time text shows
                // "0:00" instead of a formatted value.
                if (currentPosition != -1) {
                    audioScreen.seekBar.setProgress(currentPosition);
                    audioScreen.setCurrentTimeText(TimeFormatter.format(currentPosition));
                } else {
                    audioScreen.seekBar.setProgress(currentPosition);
                    audioScreen.setCurrentTimeText("0:00");
                }

                // Once playback stops, or the service or seek bar is null, no further update is
                // posted, so the cycle ends until something posts it again.
                if (audioScreen.audioService.isPlaying()) { // schedule the next update in one second
                    audioScreen.seekBar.postDelayed(audioScreen.progressUpdater, 1000L);
                }
            } else {
            }
        }
    }
}
