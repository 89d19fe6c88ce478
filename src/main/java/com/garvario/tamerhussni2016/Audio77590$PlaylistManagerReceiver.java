/*
 * Reacts to playlist manager broadcasts. A loaded or expanded playlist replaces the activity's
 * playlist, takes the stored repeat and shuffle modes, is attached to the audio service and
 * redrawn, and then starts a cache sync. A failed load triggers an expansion, and both the
 * expansion and an expansion error end the refresh spinner. The manager hands the playlist over
 * through its static current-playlist slot, not in the intent.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the playlist manager
 */
public class Audio77590$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio77590 activity;
	
	public Audio77590$PlaylistManagerReceiver(Audio77590 activity) {
		super();
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.garvario.tamerhussni2016.Audio77590.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	        // This is computed against the old playlist before it is replaced. By operator
	        // precedence the test reads: no service, or (the service has a playlist and it does
	        // not match). So sameList is false with no service or with a different playlist, and
	        // true when the service has no playlist yet. A true value therefore also guarantees
	        // that audioService is non-null further down.
	        boolean sameList = true;
	        // Check whether the service is playing the current playlist
	        if (activity.audioService == null || activity.audioService.getPlaylist() != null
	        		&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
	        	sameList = false;
	        }
			// The modes come from shared preferences, not from the loaded playlist, so the user's
			// stored choices override whatever was saved with the list.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
	        Playlist sourcePlaylist = Audio77590_PlaylistManager.getCurrentPlaylist();
	        if (sourcePlaylist != null) {
	        	// Keep a reference to the new playlist
	        	activity.playlist = sourcePlaylist;
	        	activity.playlist.setRepeatMode(repeatMode);
	        	activity.playlist.setPlayOrder(shuffleMode);
		        Audio77590.attachPlaylist(activity, activity.playlist);
			    // Refresh the view
				Audio77590.refreshList(activity, activity.getListView());
				Audio77590.refreshModeIndicators(activity);
				// Only the loaded path saves again and refreshes the seek bar; the expand request
				// itself asks the manager to save after expanding.
				activity.savePlaylist();
	        	if (sameList) {
					activity.audioService.setPlaylist(activity.playlist);
			        activity.audioService.prepare();
	        	}
	            activity.updateSeekBar();
	        	// After a reload, the time blink resumes when the service is paused on this
	        	// playlist.
	        	if (activity.audioService != null && activity.isPlayingPlaylist()
	        			&& activity.audioService.getState() == PlaybackState.Paused) {
	            	Audio77590.startTimeBlink(activity);
	        	}
	        	activity.startCacheSync();
	        }
		} else if ("com.garvario.tamerhussni2016.Audio77590.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored playlist could be loaded, so an expansion from the resource arrays is
			// requested instead.
			activity.expandPlaylist();
		} else if ("com.garvario.tamerhussni2016.Audio77590.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean sameList = true;
	        if (activity.audioService == null || activity.audioService.getPlaylist() != null
	        		&& !activity.audioService.getPlaylist().matches(activity.playlist)) {
	        	sameList = false;
	        }
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
	        Playlist sourcePlaylist = Audio77590_PlaylistManager.getCurrentPlaylist();
	        if (sourcePlaylist != null) {
	        	// Keep a reference to the new playlist
	        	activity.playlist = sourcePlaylist;
	        	activity.playlist.setRepeatMode(repeatMode);
	        	activity.playlist.setPlayOrder(shuffleMode);
		        Audio77590.attachPlaylist(activity, activity.playlist);
			    // Refresh the view
				Audio77590.refreshList(activity, activity.getListView());
				Audio77590.refreshModeIndicators(activity);
	        	if (sameList) {
					activity.audioService.setPlaylist(activity.playlist);
			        activity.audioService.prepare();
	        	}
	        	activity.startCacheSync();
	        }
			// This runs even when no playlist came back, so the spinner started by expandPlaylist
			// is stopped in this branch either way.
			activity.hideRefreshing();
		} else if ("com.garvario.tamerhussni2016.Audio77590.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.garvario.tamerhussni2016.Audio77590.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusStr = intent.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				// valueOf throws if the STATUS extra names no PlaylistStatus constant; only
				// ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch(status) {
				case ERROR_EXPANDING:
					activity.hideRefreshing();
					break;
				default:
					break;
				}
			}
		}
	}
}
