package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection22 implements ServiceConnection {
	final Audio77524 activity;

	PlayerServiceConnection22(Audio77524 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName componentName,
			IBinder iBinder) {
		this.activity.audioService = (AudioService) ((ServiceBinder) iBinder)
				.getService();
		this.activity.serviceBound = true;
		this.activity.updateSeekBar();
		// A service found paused on reconnect starts the current time blinking.
		if (this.activity.audioService.getState() == PlaybackState.Paused) {
			Audio77524.startTicker(this.activity);
		}
		if (!(this.activity.playlist == null || this.activity.audioService == null)) {
			PlaylistAdapter playlistAdapter;
			Playlist playlist = this.activity.audioService.getPlaylist();
			// A non-empty service playlist is adopted only if it matches the activity's playlist.
			// Otherwise the service takes the activity's playlist.
			if (playlist != null && playlist.size() != 0) {
				if (this.activity.playlist.matches(playlist)) {
					this.activity.playlist = playlist;
					this.activity.audioService.prepare();
					this.activity.audioService.setAutoPlay(Audio77524.cacheLoggingEnabled());
					playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.setPlaylist(playlist);
					}
				}
			} else {
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.prepare();
				this.activity.audioService.setAutoPlay(Audio77524.cacheLoggingEnabled());
			}
			// Views are resynced only when a refresh was flagged.
			if (this.activity.needsPlaylistRefresh) {
				Audio77524.playFirstTrack(this.activity);
				Audio77524.clearPlaylistRefresh(this.activity);
			}
		}
		Audio77524.updateIndicators(this.activity);
	}

	/**
	 * Only the bound flag is cleared; audioService keeps its last reference.
	 */
	public final void onServiceDisconnected(ComponentName componentName) {
		this.activity.serviceBound = false;
	}
}
