package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection22 implements ServiceConnection {
	final Audio77524 activity;

	PlayerServiceConnection22(Audio77524 audio77524) {
		this.activity = audio77524;
	}

	public final void onServiceConnected(ComponentName componentName,
			IBinder iBinder) {
		this.activity.audioService = (AudioService) ((ServiceBinder) iBinder)
				.getService();
		this.activity.serviceBound = true;
		this.activity.updateSeekBar();
		Audio77524.refreshState();
		// A service found paused on reconnect resumes the paused track.
		if (this.activity.audioService.getState() == PlaybackState.Paused) {
			Audio77524.playPausedTrack(this.activity);
		}
		if (!(this.activity.playlist == null || this.activity.audioService == null)) {
			AudioService audioService;
			PlaylistAdapter playlistAdapter;
			Playlist playlist = this.activity.audioService.getPlaylist();
			// A non-empty service playlist is adopted only if shouldReplaceWith allows it.
			// Otherwise the service takes the activity's playlist.
			if (playlist != null && playlist.getCount() != 0) {
				if (this.activity.playlist.shouldReplaceWith(playlist)) {
					this.activity.playlist = playlist;
					this.activity.audioService.notifyPlaylistChanged();
					audioService = this.activity.audioService;
					audioService.applyMode(Audio77524.getPendingMode());
					Audio77524.getPendingMode();
					playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.setPlaylist(playlist);
					}
				}
			} else {
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.notifyPlaylistChanged();
				audioService = this.activity.audioService;
				audioService.applyMode(Audio77524.getPendingMode());
			}
			Audio77524.getPendingMode();
			// Views are resynced only when a refresh was flagged.
			if (this.activity.needsPlaylistRefresh) {
				Audio77524.syncPlaylistView(this.activity);
				Audio77524.syncPlaybackView(this.activity);
			}
		}
		Audio77524.finishServiceSetup(this.activity);
	}

	/**
	 * Only the bound flag is cleared; audioService keeps its last reference.
	 */
	public final void onServiceDisconnected(ComponentName componentName) {
		this.activity.serviceBound = false;
	}
}
