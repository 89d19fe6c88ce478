/*
 * Acts only on user drags while a player service exists; programmatic progress changes and the
 * start or stop of touch tracking are ignored.
 */
package com.garvario.tamerhussni2016;

import android.widget.SeekBar;

final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {
	final Audio77592 activity;

	SeekProgressListener(Audio77592 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
        if (fromUser && activity.audioService != null)
        {
            // The seek is sent only while the current playlist is playing, but the time text
            // updates either way.
            if (activity.isPlayingCurrentPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
