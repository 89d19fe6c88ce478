package com.garvario.tamerhussni2016;

import android.widget.SeekBar;

/**
 * Only user drags (fromUser) act; progress set by code is ignored, so updates from the timer do
 * not seek back.
 */
final class SeekBarListener2
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    final Audio77524 audio;

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        if(fromUser && audio.audioService != null)
        {
            // When another playlist is playing only the time label moves; the service position is
            // left alone.
            if(audio.isPlaylistPlaying())
                audio.audioService.seekTo(progress);
            Audio77524.setCurrentTimeFor(audio, Audio77524.formatTime(progress));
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

    SeekBarListener2(Audio77524 audio)
    {
        this.audio = audio;
    }
}
