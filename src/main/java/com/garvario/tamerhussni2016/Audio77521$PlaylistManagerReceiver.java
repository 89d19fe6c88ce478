/*
 * Handles the playlist manager service's results for the Audio77521 screen. For a loaded or
 * expanded playlist it takes the manager's static current playlist and applies the play order and
 * repeat mode stored in preferences. It then passes the playlist to the service, shows it in the
 * list and starts cache sync. A failed load falls back to expanding the bundled resource arrays,
 * and an expansion error hides the refresh spinner.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77521$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio77521 activity;

	public Audio77521$PlaylistManagerReceiver(Audio77521 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cleared when no service is bound, or when the service holds a different non-null
		// playlist, because && binds tighter than ||. It stays true when the service has no
		// playlist or a matching one, and only then is the new playlist also set and prepared on
		// the service below.
		boolean isPlayingService = true;
		String action = intent.getAction();
		if ("com.garvario.tamerhussni2016.Audio77521.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist))
			{
				isPlayingService = false;
			}
			// Both modes are read before activity.playlist is replaced, so the preference fallback
			// can still use the old playlist. The stored choices override the modes the loaded
			// playlist carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			// The manager passes the result through a static holder, not the intent. A null result
			// leaves the screen's current playlist in place.
			Playlist newPlaylist = Audio77521_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				// By now activity.playlist already holds the new list, so syncServicePlaylist's
				// comparison with activity.playlist is made against the new playlist.
				Audio77521.syncServicePlaylist(activity, activity.playlist);
				Audio77521.showList(activity, activity.getListView());
				Audio77521.updateIndicators(activity);
				// Only the load path saves here. The expand request built in expandPlaylist
				// already carries SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				if (isPlayingService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepare();
				}
				Audio77521.isSeekBarRefreshEnabled();
				activity.updateSeekBar();
				Audio77521.isSeekBarRebuildEnabled();
				// The view state was rebuilt above, so a service paused on this playlist gets its
				// blinking time back.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused)
				{
					Audio77521.startTimeBlink(activity);
				}
				Audio77521.isCacheRefreshEnabled();
				activity.startCacheSync();
			}
		}
		else if ("com.garvario.tamerhussni2016.Audio77521.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// When no saved copy could be loaded, the playlist is rebuilt from the resource arrays
			// instead.
			activity.expandPlaylist();
		}
		else if ("com.garvario.tamerhussni2016.Audio77521.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist))
			{
				isPlayingService = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist newPlaylist = Audio77521_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				Audio77521.syncServicePlaylist(activity, activity.playlist);
				Audio77521.showList(activity, activity.getListView());
				Audio77521.updateIndicators(activity);
				if (isPlayingService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepare();
				}
				Audio77521.isCacheRefreshEnabled();
				activity.startCacheSync();
			}
			// Placed outside the null check so that the spinner shown by expandPlaylist goes away
			// even when no playlist came back.
			activity.hideRefreshProgress();
		}
		else if (!"com.garvario.tamerhussni2016.Audio77521.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.garvario.tamerhussni2016.Audio77521.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusName = intent.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS");
			if (statusName != null)
			{
				// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
				// constant. Only ERROR_EXPANDING has an effect: it removes the refresh spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status)
				{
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
