package com.garvario.tamerhussni2016;

import android.widget.SeekBar;

/**
 * Only user drags (fromUser) act; progress set by code is ignored, so updates from the timer do
 * not seek back.
 */
final class SeekBarListenerAlt
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    final Audio77521 audio;

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        if(fromUser && audio.audioService != null)
        {
            // When another playlist is playing only the time label moves; the service position is
            // left alone.
            if(audio.isPlayingPlaylist())
                audio.audioService.seekTo(progress);
            Audio77521.showCurrentTime(audio, Audio77521.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    SeekBarListenerAlt(Audio77521 audio)
    {
        this.audio = audio;
    }
}
