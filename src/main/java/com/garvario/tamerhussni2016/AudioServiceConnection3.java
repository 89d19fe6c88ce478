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
        activity.logcat();

        // A paused service is restarted before the playlists are compared.
        if ( activity.audioService.getState() == PlaybackState.Paused )
            activity.restartPausedService();

        // Sync the local playlist with the one held by the service.
        if ( ( activity.playlist != null ) && ( activity.audioService != null ) )
        {   Playlist servicePlaylist = activity.audioService.getPlaylist();

            // A non-empty service playlist wins when it differs from the local one; an empty or
            // null one is replaced by the local playlist.
            if ( ( servicePlaylist != null ) && ( servicePlaylist.size() != 0 ) )
            {   if ( activity.playlist.differsFrom( servicePlaylist ) )
                {   activity.playlist = servicePlaylist;
                    activity.audioService.syncPlaylist();
                    activity.audioService.updateState( activity.refreshState() );
                    activity.refreshState();

                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();

                    if ( adapter != null )
                        adapter.setPlaylist( servicePlaylist );
                } // end if playlistsDiffer
            }
            else
            {   activity.audioService.setPlaylist( activity.playlist );
                activity.audioService.syncPlaylist();
                activity.audioService.updateState( activity.refreshState() );
            }

            activity.refreshState();

            // Scrolling to the current item waits until the service holds the synced playlist.
            if ( activity.playlistNeedsSync )
            {
                activity.syncPlaylistFromService();
                activity.scrollToCurrentItem();
            }
        }

        // Controls are enabled last, after the service reference and playlist are in place.
        activity.enableControls();
    }

    // Callback called when service unexpectedly disconnects.
    @Override
    public final void onServiceDisconnected( ComponentName className )
    {   activity.serviceBound = false;
    }
}
