package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles binding to the audio service: stores it, syncs the UI with its state and shares the
 * playlist.
 */
final class PlayerServiceConnection implements ServiceConnection {
	final Audio77518 activity;

	PlayerServiceConnection(Audio77518 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
        activity.audioService = (AudioService)((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.refreshSeekBar();
        Audio77518.access$3900();
        // A paused player gets its paused-state handling right after the bind.
        if (activity.audioService.getState() == PlayerState.Paused)
            Audio77518.access$6400(activity);
        if (activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // When the service has a non-empty playlist that matches this one, the service's copy
            // is adopted so both point at the same object.
            if (playlist != null && playlist.size() != 0)
            {
                if (activity.playlist.matches(playlist))
                {
                    activity.playlist = playlist;
                    activity.audioService.notifyPlaylistChanged();
                    AudioService audioService = activity.audioService;
                    audioService.attach(Audio77518.access$4600());
                    Audio77518.access$4600();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)activity.getListAdapter();
                    if (playlistAdapter != null)
                        playlistAdapter.setPlaylist(playlist);
                }
            } else
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                AudioService audioService = activity.audioService;
                audioService.attach(Audio77518.access$4600());
            }
            Audio77518.access$4600();
            // Work postponed until the service was bound is run now.
            if (activity.pendingSync)
            {
                Audio77518.access$7200(activity);
                Audio77518.access$7300(activity);
            }
        }
        Audio77518.access$6700(activity);
    }

	@Override
	public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared; the audioService reference is left as it was.
        activity.serviceBound = false;
    }
}
