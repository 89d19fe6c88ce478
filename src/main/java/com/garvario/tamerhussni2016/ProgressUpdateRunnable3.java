/*
 * Sets the seek bar and time text of Audio77590 from the service position, and reposts seekUpdater
 * after 1000 ms only while playing.
 */
package com.garvario.tamerhussni2016;

final class ProgressUpdateRunnable3 implements Runnable {
	final Audio77590 audio;

	ProgressUpdateRunnable3(final Audio77590 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (this.audio.audioService != null) {
			if (this.audio.seekBar != null) {
				final int currentTime = this.audio.audioService.getPosition();

				// A position of -1 still goes to setProgress, but the time text shows 0:00 instead
				// of a formatted value.
				if (currentTime != -1) {
					this.audio.seekBar.setProgress(currentTime);
					Audio77590.showCurrentTime(this.audio, Audio77590
							.formatTime(currentTime));
				} else {
					this.audio.seekBar.setProgress(currentTime);
					Audio77590.showCurrentTime(this.audio, "0:00");
				}

				if (this.audio.audioService.isPlaying()) {
					this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000L);
				}
			} else {
			}
		}
	}
}
