/*
 * Reacts to the playlist manager's broadcasts by adopting the playlist it loaded or expanded. That
 * playlist is read from the manager's static current playlist, given the activity's stored repeat
 * mode and play order, merged with the audio service through applyPlaylist, and shown in the list.
 * A loaded playlist is also saved back. When the manager reports that nothing was loaded, an
 * expansion is requested, and both the end of an expansion and an expansion error hide the refresh
 * spinner.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77576$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio77576 activity;

	public Audio77576$PlaylistManagerReceiver(Audio77576 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.garvario.tamerhussni2016.Audio77576.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Only hand the playlist to a service that has none yet or
			// already plays this one.
			boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist));
			
			// Take over the loaded playlist and pass it to the audio service.
			RepeatMode repeatMode = activity.getRepeatMode();
			// The modes are read before the swap below, so any fallback in getRepeatMode or
			// getPlaylistMode comes from the previous playlist and not the loaded one.
			PlayOrder playlistMode = activity.getPlaylistMode();
			
			// A null playlist means the manager has nothing to hand over, and then the whole
			// broadcast is ignored.
			Playlist playlist = Audio77576_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				// Any running cache sync is cancelled and a new one is started for the playlist
				// just adopted.
				activity.startCacheSync();
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.applyPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				
				// Saving publishes this playlist as the manager's current one and starts a SAVE
				// request for the same file.
				activity.savePlaylist();
				
				// updateService was computed against the playlist held before the assignment
				// above, so the service is only given the new list if it had none or was already
				// on the old one.
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepare();
				}
				
				activity.updateSeekBar();
				// If the service is paused on this playlist, the blink ticker restarts for the
				// time display, just as a Paused broadcast would start it.
				boolean switchToStopIcon = activity.audioService != null 
					&& activity.isPlaylistPlaying()
					&& activity.audioService.getState() == PlaybackState.Paused;
				if (switchToStopIcon) {
					if (activity.progressTracker != null) {
						activity.progressTracker.start();
					}
				}
			}
		} else if ("com.garvario.tamerhussni2016.Audio77576.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// The playlist wasn't loaded. Expand it.
			activity.expandPlaylist();
		} else if ("com.garvario.tamerhussni2016.Audio77576.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// As with a load, the match test uses the playlist held before this expansion.
			boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(activity.playlist));

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			
			Playlist playlist = Audio77576_PlaylistManager.getCurrentPlaylist();
			
			// An expansion isn't saved here, because the expand request already asks the manager
			// to save after expanding.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.startCacheSync();
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.applyPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());

				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepare();
				}
			}
			// The spinner is hidden even when the expansion produced no playlist.
			activity.hideRefreshProgress();
		} else if ("com.garvario.tamerhussni2016.Audio77576.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.garvario.tamerhussni2016.Audio77576.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS");
			PlaylistStatus status;
			try {
				// An unknown status name makes valueOf throw, and it is handled like a missing
				// status.
				status = statusText != null ? PlaylistStatus.valueOf(statusText) : null;
			} catch (IllegalArgumentException e) {
				status = null;
			}
			if (status != null) {
				switch (status) {
				// Only an expansion error hides the spinner; any other status is ignored.
				case ERROR_EXPANDING: activity.hideRefreshProgress(); break;
				default: break;
				}
			}
		}
	}

}
