/*
 * Attaches the audio service to the activity on connect. It stores the service, refreshes the seek
 * bar and indicators, starts the time blink when playback is paused, and reconciles playlists. A
 * non-empty service playlist that matches the activity's replaces the activity's copy, while an
 * empty or absent one receives the activity's playlist. Disconnect only clears the bound flag.
 */
package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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
        if (activity.audioService.getState() == PlaybackState.Paused)
            activity.startTimeBlink();
        if (activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0)
            {
                // A non-empty service playlist that doesn't match is left alone, so the service
                // keeps its own list and no prepare happens.
                if (activity.playlist.matches(playlist))
                {
                    activity.playlist = playlist;
                    activity.audioService.prepare();
                    AudioService audioService = activity.audioService;
                    // Auto-play follows the activity class's static initialized flag.
                    audioService.setAutoPlay(Audio77518.initialized);
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)activity.getListAdapter();
                    if (playlistAdapter != null)
                        playlistAdapter.setPlaylist(playlist);
                }
            } else
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.prepare();
                AudioService audioService = activity.audioService;
                audioService.setAutoPlay(Audio77518.initialized);
            }
            // A pending sync starts track 0 once the playlists are settled, and is then cleared.
            if (activity.pendingSync)
            {
                activity.playTrack(0);
                activity.pendingSync = false;
            }
        }
        activity.updateIndicators();
    }

	@Override
	public final void onServiceDisconnected(ComponentName className) {
        activity.serviceBound = false;
    }
}
