/*
 * Copies the service's playback position into the seek bar and current-time text. It then reposts
 * activity.positionUpdater after 1000 ms while the service is playing, so the updates stop once
 * playback stops. It does nothing until both the service and the seek bar exist.
 */
package com.garvario.tamerhussni2016;

final class ProgressUpdater2 implements Runnable
{
    final Audio77583 activity;

    ProgressUpdater2( Audio77583 activity )
    {   this.activity = activity;
    }

    @Override
    public final void run()
    {   if ( activity.audioService != null )
            if ( activity.seekBar != null )
            {   int position = activity.audioService.getPosition();

                // A position of -1 is still passed to the seek bar, but the text shows 0:00
                // instead of a formatted time.
                if ( position != -1 )
                {   activity.seekBar.setProgress( position );
                    activity.setCurrentTimeText( TimeFormatter.format( position ) );
                }
                else
                {   activity.seekBar.setProgress( position );
                    activity.setCurrentTimeText( "0:00" );
                }

                if ( activity.audioService.isPlaying() )
                    activity.seekBar.postDelayed( activity.positionUpdater, 1000 );
            }
    }
}
