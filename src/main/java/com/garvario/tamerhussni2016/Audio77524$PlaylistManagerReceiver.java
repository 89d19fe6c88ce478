/*
 * Reacts to the playlist manager service's broadcasts for the activity. A loaded or expanded
 * playlist is taken from the manager's static current playlist, given the repeat and shuffle modes
 * stored in preferences, handed to the audio service and shown in the list, and then a cache sync
 * starts; a loaded one is also saved and the seek bar refreshed. A failed load starts an expansion
 * from resources, while a finished expansion or an expansion error hides the refresh progress.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77524$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio77524	activity;

	/**
	 * Constructor.
	 * 
	 * @param anActivity
	 */
	public Audio77524$PlaylistManagerReceiver(Audio77524 anActivity) {
		activity = anActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.garvario.tamerhussni2016.Audio77524.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Is the service playing this activity's playlist?
			boolean isPlayingPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist()
									.matches(activity.playlist)) ? 
					true : false;

			// These modes come from preferences and overwrite the ones the loaded playlist
			// carries, so the user's latest choice wins.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();

			// Get the playlist.
			Playlist p = Audio77524_PlaylistManager.getCurrentPlaylist();
			// When the manager holds no playlist nothing in this branch runs and the screen keeps
			// its old list.
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				Audio77524.syncServicePlaylist(activity, activity.playlist);

				// Refresh the list of tracks.
				Audio77524.refreshListFor(activity, activity.getListView());

				// Refresh the shuffle and repeat indicators.
				Audio77524.updateIndicators(activity);

				activity.savePlaylist();

				// A service that held this activity's playlist, or none, receives the new instance
				// and is prepared again.
				if (isPlayingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepare();
				}

				Audio77524.debugEnabled();
				// Update the seek bar to show we can use it.
				activity.updateSeekBar();
				Audio77524.seekLoggingEnabled();

				// A paused track resumes the blinking time display, which updateSeekBar does not
				// start.
				if (activity.audioService != null && activity.isPlaylistPlaying()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					// Start blinking the current time.
					Audio77524.startTicker(activity);
				}

				Audio77524.cacheLoggingEnabled();
				activity.startCacheSync();
			}
		} else if ("com.garvario.tamerhussni2016.Audio77524.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// With no saved playlist available, the activity asks the manager to build one from
			// its resource arrays.
			activity.expandPlaylist();
		} else if ("com.garvario.tamerhussni2016.Audio77524.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Is the service playing this activity's playlist?
			boolean isPlayingPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist()
									.matches(activity.playlist)) ? 
					true : false;

			RepeatMode rm = activity.getRepeatMode();
			PlayOrder m = activity.getPlaylistMode();

			// Get the playlist.
			Playlist p = Audio77524_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(rm);
				activity.playlist.setPlayOrder(m);

				Audio77524.syncServicePlaylist(activity, activity.playlist);

				// Refresh the list of tracks.
				Audio77524.refreshListFor(activity, activity.getListView());

				// Refresh the shuffle and repeat indicators.
				Audio77524.updateIndicators(activity);

				if (isPlayingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepare();
				}

				Audio77524.cacheLoggingEnabled();
				activity.startCacheSync();
			}

			// Runs even when no playlist came back, so the progress started by expandPlaylist ends
			// either way.
			activity.hideRefreshProgress();
		} else if ("com.garvario.tamerhussni2016.Audio77524.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.garvario.tamerhussni2016.Audio77524.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			// Get the status.
			String statusText = intent
					.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS");

			if (statusText != null) {
				// valueOf throws IllegalArgumentException for a status name that is not a
				// PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusText);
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
