/*
 * Moves playback when the user drags the seek bar and keeps the time label in step with the thumb;
 * the touch start and stop callbacks do nothing.
 */
package com.garvario.tamerhussni2016;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
	
	final Audio77576 activity;
	
	SeekBarListener3(Audio77576 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		// Progress changes set from code are ignored, as are drags made while no player service is
		// bound.
		if (fromUser && activity.audioService != null) {

	        // only jump if the sound is actually playing
	        if (activity.isPlaylistPlaying()) activity.audioService.seekTo(progress);
	        // The label follows the thumb even when no seek happens because the playlist is not
	        // playing.
	        activity.setCurrentTime(TimeFormatter.format(progress));
		}
   }
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
