/*
 * Forwards user seek bar drags of Audio77590 to the audio service, but only while
 * isPlayingPlaylist holds. The time text is updated on every user drag, and progress changes made
 * by code are ignored.
 */
package com.garvario.tamerhussni2016;

import android.widget.SeekBar;

final class ServiceSeekBarListener implements SeekBar.OnSeekBarChangeListener
{

	final Audio77590	audio;

	ServiceSeekBarListener(final Audio77590 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress,
			final boolean fromUser)
	{
		if (fromUser && audio.audioService != null)
		{
			if (audio.isPlayingPlaylist())
			{
				audio.audioService.seekTo(progress);
			}
			Audio77590.showCurrentTime(audio, Audio77590.formatTime(progress));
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
