package com.garvario.tamerhussni2016;

import android.widget.SeekBar;

/**
 * Turns seek bar drags into seeks on AudioService and updates the time label while dragging.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	SeekBarListener(Audio77519 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
	{
		// Only user changes act here, so setProgress calls from the progress updaters do not seek
		// back into the track.
		if (fromUser && this.activity.audioService != null)
		{
			if (this.activity.isPlayingPlaylist())
			{
				this.activity.audioService.seekTo(progress);
			}

			// The label follows the drag even when no seek happens, because it is updated outside
			// the isPlayingPlaylist check.
			this.activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar)
	{
	}

	final Audio77519 activity;
}
