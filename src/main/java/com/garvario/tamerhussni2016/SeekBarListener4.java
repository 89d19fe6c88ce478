/*
 * Turns user drags of the seek bar into seeks on the audio service; the start and stop tracking
 * hooks do nothing.
 */
package com.garvario.tamerhussni2016;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener
{
    final Audio77583 activity;

    SeekBarListener4( Audio77583 activity )
    {   this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch( SeekBar seekBar )
    {
    }

    @Override
    public final void onStopTrackingTouch( SeekBar seekBar )
    {
    }

    @Override
    public final void onProgressChanged( SeekBar   seekBar,
                                             int       progress,
                                             boolean   fromTouch )
    {
        // Calls to setProgress from the progress updater arrive with fromTouch false and are
        // ignored, so they never seek.
        if ( fromTouch )
            if ( activity.audioService != null )
            {   if ( activity.isPlayingPlaylist() )
                    activity.audioService.seekTo( progress );

                activity.setCurrentTimeText( TimeFormatter.format( progress ) );
            }
    }
}
