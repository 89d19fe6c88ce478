/*
 * Turns user drags on the seek bar into seeks for Audio77586. A seek is sent only while this
 * playlist plays, but the time text follows the drag either way. Changes made by code are ignored.
 */
package com.garvario.tamerhussni2016;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
{

	final Audio77586	audio;

	SeekBarChangeListener(final Audio77586 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress,
			final boolean fromUser)
	{
		if (fromUser && audio.audioService != null)
		{
			if (audio.isPlayingThisPlaylist())
			{
				audio.audioService.seekTo(progress);
			}
			audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar)
	{
	}
}
