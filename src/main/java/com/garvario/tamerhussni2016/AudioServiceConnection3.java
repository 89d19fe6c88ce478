package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to AudioService and reconciles the activity's playlist with the service's
 * playlist once connected.
 */
final class AudioServiceConnection3 implements ServiceConnection
{
    final Audio77583 activity;

    AudioServiceConnection3( Audio77583 activity )
    {   this.activity = activity;
    }

    @Override
    public final void onServiceConnected( ComponentName className, IBinder service)
    {   activity.audioService = (AudioService)( (ServiceBinder)service ).getService();
        activity.serviceBound  = true;

        activity.updateSeekBar();

        // A paused service starts the time blinking before the playlists are compared.
        if ( activity.audioService.getState() == PlaybackState.Paused )
            if ( activity.progressTicker != null )
                activity.progressTicker.start();

        // Sync the local playlist with the one held by the service.
        if ( ( activity.playlist != null ) && ( activity.audioService != null ) )
        {   Playlist servicePlaylist = activity.audioService.getPlaylist();

            // A matching service playlist replaces the screen's copy; an empty or null one is
            // replaced by the local playlist.
            if ( ( servicePlaylist != null ) && ( servicePlaylist.size() != 0 ) )
            {   if ( activity.playlist.matches( servicePlaylist ) )
                {   activity.playlist = servicePlaylist;
                    activity.audioService.prepare();
                    activity.audioService.setAutoPlay( Audio77583.enabledFlag );

                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();

                    if ( adapter != null )
                        adapter.setPlaylist( servicePlaylist );
                } // end if playlistsMatch
            }
            else
            {   activity.audioService.setPlaylist( activity.playlist );
                activity.audioService.prepare();
                activity.audioService.setAutoPlay( Audio77583.enabledFlag );
            }

            // The deferred start plays the first track once the service holds the synced playlist.
            if ( activity.playlistNeedsSync )
            {
                activity.playTrack( 0 );
                activity.playlistNeedsSync = false;
            }
        }

        // The indicators are refreshed last, after the service reference and playlist are in place.
        activity.setShuffleIndicator( activity.getPlaylistMode() );
        activity.setRepeatIndicator( activity.getRepeatMode() );
    }

    // Callback called when service unexpectedly disconnects.
    @Override
    public final void onServiceDisconnected( ComponentName className )
    {   activity.serviceBound = false;
    }
}
