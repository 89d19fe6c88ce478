package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the playlists the manager loaded or expanded. The order and repeat mode come from
 * preferences, because the manager's list may carry other values.
 */
public class Audio77583$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio77583 activity;
	
	public Audio77583$PlaylistManagerReceiver(Audio77583 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio77583 activity = (Audio77583)this.activity;

		String action = intent.getAction();
		if ("com.garvario.tamerhussni2016.Audio77583.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Whether the service should take over the loaded playlist
			boolean needsSync = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().matches(activity.playlist));
			// The new playlist keeps the repeat mode and playlist order
			// from before it was loaded
			RepeatMode mode = activity.getRepeatMode();
			PlayOrder order = activity.getPlaylistMode();
			// Retrieve the playlist from the manager and assign it to the list
			Playlist result = Audio77583_PlaylistManager.getCurrentPlaylist();
			if (result != null) {
				activity.playlist = result;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlayOrder(order);
				// Translate or replace playlist for the service, if necessary
				activity.syncServicePlaylist(activity.playlist);

				activity.updateListView(activity.getListView());
				activity.setShuffleIndicator(activity.getPlaylistMode());
				activity.setRepeatIndicator(activity.getRepeatMode());
				// The loaded list is saved again at once, so the saved copy reflects the order and
				// repeat mode that were just applied.
				activity.savePlaylist();
				if (needsSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepare();
				}
				activity.updateSeekBar();
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressTicker != null)
							activity.progressTicker
									.start();
					}
				}
				activity.startCacheSync();
			}
		} else if ("com.garvario.tamerhussni2016.Audio77583.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Load was not possible, expand it (it may be totally new)
			activity.expandPlaylist();
		} else if ("com.garvario.tamerhussni2016.Audio77583.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// No action
		} else if ("com.garvario.tamerhussni2016.Audio77583.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Whether the service should take over the expanded playlist
			boolean needsSync = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().matches(activity.playlist));
			// The new playlist keeps the repeat mode and playlist order
			// from before it was expanded
			RepeatMode mode = activity.getRepeatMode();
			PlayOrder order = activity.getPlaylistMode();
			// Retrieve the playlist from the manager and assign it to the list
			Playlist result = Audio77583_PlaylistManager.getCurrentPlaylist();
			if (result != null) {
				activity.playlist = result;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlayOrder(order);
				// Translate or replace playlist for the service, if necessary
				activity.syncServicePlaylist(activity.playlist);

				activity.updateListView(activity.getListView());
				activity.setShuffleIndicator(activity.getPlaylistMode());
				activity.setRepeatIndicator(activity.getRepeatMode());
				if (needsSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepare();
				}
				activity.startCacheSync();
			}
			// The progress is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		} else if ("com.garvario.tamerhussni2016.Audio77583.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusMessage = intent
					.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS");
			if (statusMessage != null) {
				// valueOf throws if the status is not a PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusMessage);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
