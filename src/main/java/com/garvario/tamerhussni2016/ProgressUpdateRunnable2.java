package com.garvario.tamerhussni2016;

/**
 * Updates the seek bar and time label once, and reschedules itself each second while playing.
 */
final class ProgressUpdateRunnable2 implements Runnable {
	
	final Audio77576 activity;
	
	ProgressUpdateRunnable2(Audio77576 activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {	// redraw the seekbar to reflect changes in playback position
		
		if (activity.audioService != null) {
			
			if (activity.seekBar != null) {
				
				int currentPosition = activity.audioService.getPosition();
				
				// A position of -1 shows "0:00" instead of a formatted time.
				if (currentPosition != -1) {	// check for invalid return value
					activity.seekBar.setProgress(currentPosition);
					activity.setCurrentTime(TimeFormatter.format(currentPosition));
				}
				else {
					activity.seekBar.setProgress(currentPosition);
					activity.setCurrentTime("0:00");
				}
				
				// schedule next update
				if (activity.audioService.isPlaying()) {
					// Nothing reschedules when paused or stopped, so updates stop until something
					// posts it again.
					activity.seekBar.postDelayed(activity.seekUpdater, 1000);
				}
			}
			else {
			}
		}
	}
}
