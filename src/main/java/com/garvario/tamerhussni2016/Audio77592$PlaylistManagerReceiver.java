/*
 * Installs the playlist that the playlist manager loaded or expanded into the activity and, when
 * needed, into the audio service. For LOADED and EXPANDED the new playlist is read from
 * Audio77592_PlaylistManager.getCurrentPlaylist, given the user's stored repeat and play-order
 * settings, handed to cache sync and the service, and shown in the list and mode indicators;
 * LOADED also saves it and refreshes the seek bar. NOT_LOADED falls back to expandPlaylist, whose
 * refresh spinner is hidden on EXPANDED or on an ERROR carrying ERROR_EXPANDING.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the playlist manager service.
 */
public class Audio77592$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity that receives the new playlist, fixed at construction.
     */
    final Audio77592 activity;

    public Audio77592$PlaylistManagerReceiver(Audio77592 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
    	if ("com.garvario.tamerhussni2016.Audio77592.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    		// Computed before activity.playlist is replaced because it compares the service's
    		// playlist with the old one; a service with no playlist counts as playing it. Example:
    		// the service holds old playlist A and B arrives, so the flag is true and the service
    		// is switched to B below.
    		boolean wasPlayingCurrentPlaylist = ((activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
            // Both modes are read before the swap, because their fallbacks, used only when no
            // preferences object exists, come from activity.playlist.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist newPlaylist = Audio77592_PlaylistManager.getCurrentPlaylist();
            // A null result leaves the activity's playlist and the list untouched.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                // Cache sync restarts so its results are computed against the new tracks.
                activity.startCacheSync();
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
            	activity.refreshList(activity.getListView());
            	activity.updateShuffleIndicator(activity.getPlaylistMode());
            	activity.updateRepeatIndicator(activity.getRepeatMode());
        		// LOADED stores the playlist again with the restored modes; the EXPANDED branch
        		// has no such call, as the expand request itself sets SAVE_AFTER_EXPANDING.
        		activity.savePlaylist();
	            // When the service was on the old playlist it is pointed at the new one and
	            // prepared.
	            if (wasPlayingCurrentPlaylist) {
	            	// Update the audio service to use the loaded playlist.
	            	activity.audioService.setPlaylist(activity.playlist);
	            	activity.audioService.prepare();
	            }
            	// Enable/update the Seek bar in the music controls toolbar.
            	activity.updateSeekBarState();
				// If the service is paused on this playlist, the progress timer that a Paused
				// broadcast would start is restarted.
				if (activity.audioService != null && activity.isPlayingCurrentPlaylist() &&
						(activity.audioService.getState() == PlaybackState.Paused)) {
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
                }
            }
        } else if ("com.garvario.tamerhussni2016.Audio77592.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Expand the playlist files instead.
        	activity.expandPlaylist();
        } else if ("com.garvario.tamerhussni2016.Audio77592.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    		// Same handover as for PLAYLIST_LOADED, taken before activity.playlist changes.
    		boolean wasPlayingCurrentPlaylist = ((activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist newPlaylist = Audio77592_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.startCacheSync();
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
            	activity.refreshList(activity.getListView());
            	activity.updateShuffleIndicator(activity.getPlaylistMode());
            	activity.updateRepeatIndicator(activity.getRepeatMode());
	            if (wasPlayingCurrentPlaylist) {
	            	// Update the audio service to use the new playlist.
	            	activity.audioService.setPlaylist(activity.playlist);
	            	activity.audioService.prepare();
	            }
            }
        	// The spinner shown by expandPlaylist is hidden whether or not a playlist came back.
        	activity.hideRefreshSpinner();
        } else if ("com.garvario.tamerhussni2016.Audio77592.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String statusName = intent.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS");
        	if (statusName != null) {
        		// Enum.valueOf throws IllegalArgumentException for a name that is not a
        		// PlaylistStatus constant.
        		PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        		switch (status) {
        		// Only expansion errors end the spinner; other statuses change nothing.
        		case ERROR_EXPANDING:
        			activity.hideRefreshSpinner();
	        		break;
	        	default:
	        		break;
        		}
        	}
        }
    }
}
