/*
 * Acts only on user drags while a player service exists; programmatic changes and touch start or
 * stop do nothing.
 */
package com.garvario.tamerhussni2016;

import android.widget.SeekBar;

final class SeekProgressListenerB implements SeekBar.OnSeekBarChangeListener {
	final Audio77518 activity;

	SeekProgressListenerB(Audio77518 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
        if (fromUser && activity.audioService != null)
        {
            // The seek is sent only when this playlist is playing, but the time label updates
            // either way.
            if (activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
