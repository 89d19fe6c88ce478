package com.garvario.tamerhussni2016;

import android.widget.SeekBar;

/**
 * Seeks Audio77520's playback only on user drags; programmatic progress updates are ignored.
 */
final class SeekBarListenerLite implements SeekBar.OnSeekBarChangeListener
{
	SeekBarListenerLite(Audio77520 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
	{
		// fromUser is false for setProgress calls, so playback updates never seek. Without a
		// service, the label does not follow the drag either.
		if (fromUser && this.activity.audioService != null)
		{
			// The label follows the drag even when this list is not playing, but seeking happens
			// only then.
			if (this.activity.isPlaylistActive())
			{
				this.activity.audioService.seekTo(progress);
			}

			// Set after the seek, from the dragged position rather than the player's.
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

	final Audio77520 activity;
}
