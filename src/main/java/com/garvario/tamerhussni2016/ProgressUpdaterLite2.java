/*
 * Updates the seek bar and current time of Audio77586 from the service position. It then reposts
 * activity.positionUpdater after 1000 ms for as long as the service reports playing, so the cycle
 * ends by itself when playback stops. A missing service or seek bar skips the whole update.
 */
package com.garvario.tamerhussni2016;

final class ProgressUpdaterLite2 extends Object implements Runnable
{
    final Audio77586 activity;

    ProgressUpdaterLite2( Audio77586 activity )
    {   super();
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if ( activity.audioService != null )
            if ( activity.seekBar != null )
            {   int streamPos = activity.audioService.getPosition();

                // -1 from getPosition shows as 0:00; any other value goes through TimeFormatter.
                if ( streamPos != -1 )
                {   activity.seekBar.setProgress( streamPos );
                    activity.setCurrentTime( TimeFormatter.format( streamPos ) );
                }
                else
                {   activity.seekBar.setProgress( streamPos );
                    activity.setCurrentTime( "0:00" );
                }

                if ( activity.audioService.isPlaying() )
                    activity.seekBar.postDelayed( activity.positionUpdater, 1000 );
            }
    }
}
