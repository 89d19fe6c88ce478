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

        activity.logcat();

        // A paused service is restarted before the playlists are compared.
        if ( activity.audioService.getState() == PlaybackState.Paused )
            activity.restartPausedService();

        // Sync the local playlist with the one held by the service.
        if ( ( activity.playlist != null ) && ( activity.audioService != null ) )
        {   Playlist servicePlaylist = activity.audioService.getPlaylist();

            // A non-empty service playlist that differs replaces the local one; a null or empty
            // one is replaced by the local playlist.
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

            // A pending scroll is done only after the service holds the synced playlist.
            if ( activity.pendingScrollToCurrent )
            {
                activity.syncPlaylistFromService();
                activity.scrollToCurrentItem();
            }
        }

        // Controls are enabled only after the service and playlist are set up.
        activity.enableControls();
    }

    // Callback called when service unexpectedly disconnects.
    @Override
    public final void onServiceDisconnected( ComponentName className )
    {   activity.serviceBound = false;
    }
}
