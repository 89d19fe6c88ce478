/*
 * Copies the service's playback position to the seek bar and the time label, and reposts
 * progressUpdater after 1000 ms while the service plays.
 */
package com.garvario.tamerhussni2016;

final class ProgressUpdateTask22 implements Runnable {
	final Audio77524 activity;

	ProgressUpdateTask22(Audio77524 activity) {
		this.activity = activity;
	}

	public final void run() {
		if (this.activity.audioService != null) {
			if (this.activity.seekBar != null) {
				int position = this.activity.audioService.getPosition();
				// -1 goes to the seek bar unchanged, and the label shows 0:00 instead of a
				// formatted time.
				if (position != -1) {
					this.activity.seekBar.setProgress(position);
					this.activity.setCurrentTime(Audio77524.formatTime(position));
				} else {
					this.activity.seekBar.setProgress(position);
					this.activity.setCurrentTime("0:00");
				}
				if (this.activity.audioService.isPlaying()) {
					this.activity.seekBar.postDelayed(this.activity.progressUpdater,
							1000);
					return;
				}
				return;
			}
			// With no seek bar yet, the task is not reposted.
		}
	}
}
