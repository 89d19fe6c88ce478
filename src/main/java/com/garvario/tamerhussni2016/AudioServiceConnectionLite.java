package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio77586 to AudioService and reconciles the activity's playlist with the service's
 * playlist once connected.
 */
final class AudioServiceConnectionLite implements ServiceConnection
{
    final Audio77586 activity;

    AudioServiceConnectionLite( Audio77586 activity )
    {   super();
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected( ComponentName className, IBinder service )
    {
        // The binder is assumed to be an in-process ServiceBinder.
        activity.audioService = (AudioService)( (ServiceBinder)service ).getService();
        activity.serviceBound = true;

        activity.refreshSeekBar();

        // A paused service starts the time blinking before the playlists are compared.
        if ( activity.audioService.getState() == PlaybackState.Paused )
            activity.startTimeBlink();

        // Sync the local playlist with the one held by the service.
        if ( ( activity.playlist != null ) && ( activity.audioService != null ) )
        {   Playlist servicePlaylist = activity.audioService.getPlaylist();

            // A matching service playlist replaces the screen's copy; a null or empty one is
            // replaced by the local playlist.
            if ( ( servicePlaylist != null ) && ( servicePlaylist.size() != 0 ) )
            {   if ( activity.playlist.matches( servicePlaylist ) )
                {   activity.playlist = servicePlaylist;
                    activity.audioService.prepare();
                    activity.audioService.setAutoPlay( Audio77586.debugFlag );

                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();

                    if ( adapter != null )
                        adapter.setPlaylist( servicePlaylist );
                } // end if playlistsMatch
            }
            else
            {   activity.audioService.setPlaylist( activity.playlist );
                activity.audioService.prepare();
                activity.audioService.setAutoPlay( Audio77586.debugFlag );
            }

            // The deferred start plays the first track only after the service holds the synced
            // playlist.
            if ( activity.pendingScrollToCurrent )
            {
                activity.playTrack( 0 );
                activity.pendingScrollToCurrent = false;
            }
        }

        // The indicators are refreshed only after the service and playlist are set up.
        activity.updateModeIndicators();
    }

    // Callback called when service unexpectedly disconnects.
    @Override
    public final void onServiceDisconnected( ComponentName className )
    {   activity.serviceBound = false;
    }
}
