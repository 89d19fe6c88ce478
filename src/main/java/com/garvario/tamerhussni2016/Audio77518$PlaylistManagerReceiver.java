package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77518$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio77518 audioActivity;
    
	/**
	 * Created and registered by the activity in onStart, unregistered in onStop.
	 */
	public Audio77518$PlaylistManagerReceiver(Audio77518 audioActivity_)
    {
    	super();
    	audioActivity = audioActivity_;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
		String action = intent.getAction();
		PlaylistStatus playlistStatus;
		
		if ("com.garvario.tamerhussni2016.Audio77518.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Whether the service is to be given the new playlist
			boolean isServicePlaylist = (audioActivity.audioService != null &&
					(audioActivity.audioService.getPlaylist() == null || 
					audioActivity.audioService.getPlaylist().matches(audioActivity.playlist)));

		    // isServicePlaylist is computed above, before the activity's playlist is replaced, so
		    // it compares the service with the old list; the modes come from preferences, so those
		    // chosen by the user replace whatever the loaded playlist carried.
		    RepeatMode repeatMode = audioActivity.getRepeatMode();
		    PlayOrder playOrder = audioActivity.getPlaylistMode();
		    
			// The manager hands the result over through a static slot; a null slot leaves the
			// screen and the service untouched.
			Playlist playlist = Audio77518_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				audioActivity.playlist = playlist;

				audioActivity.playlist.setRepeatMode(repeatMode);
				audioActivity.playlist.setPlayOrder(playOrder);
				
				audioActivity.syncServicePlaylist(audioActivity.playlist);
				
		    	audioActivity.refreshList(audioActivity.getListView());

			    // Initialize the shuffle and repeat indicators
		    	audioActivity.updateIndicators();
		    	
		    	// Save the new playlist to local storage
		    	audioActivity.savePlaylist();
		    	
		    	// The service is switched and prepared here only when it had no playlist or was on
		    	// the activity's previous one.
		    	if (isServicePlaylist)
		    	{
					audioActivity.audioService.setPlaylist(audioActivity.playlist);
					audioActivity.audioService.prepare();
		    	}
		    	
		    	audioActivity.refreshSeekBar();
		    	
    			// The time blink is restarted only when the service is paused on this playlist.
    			if (audioActivity.audioService != null && 
    					audioActivity.isPlayingPlaylist() && 
    					audioActivity.audioService.getState() == PlaybackState.Paused)
    	    	{
					audioActivity.startTimeBlink();
    	    	}
    			
    			audioActivity.startCacheSync();
			}
		}
		else if ("com.garvario.tamerhussni2016.Audio77518.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// Get the playlist again by expanding it
			audioActivity.expandPlaylist();
		}
		else if ("com.garvario.tamerhussni2016.Audio77518.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// The playlist has been updated
			boolean isServicePlaylist = (audioActivity.audioService != null &&
					(audioActivity.audioService.getPlaylist() == null || 
					audioActivity.audioService.getPlaylist().matches(audioActivity.playlist)));

		    RepeatMode repeatMode = audioActivity.getRepeatMode();
		    PlayOrder playOrder = audioActivity.getPlaylistMode();
		    
			Playlist playlist = Audio77518_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				audioActivity.playlist = playlist;

				audioActivity.playlist.setRepeatMode(repeatMode);
				audioActivity.playlist.setPlayOrder(playOrder);
				
				audioActivity.syncServicePlaylist(audioActivity.playlist);
				
		    	audioActivity.refreshList(audioActivity.getListView());

			    // Initialize the shuffle and repeat indicators
		    	audioActivity.updateIndicators();
			    	
		    	// Same steps as after a load, except that no save is requested here, since
		    	// expandPlaylist already asked the manager to save after expanding.
		    	if (isServicePlaylist)
		    	{
					audioActivity.audioService.setPlaylist(audioActivity.playlist);
					audioActivity.audioService.prepare();
		    	}
		    	
		    	audioActivity.startCacheSync();
			}
		
			// The spinner shown by expandPlaylist is hidden even when no playlist came back.
			audioActivity.hideRefreshing();
		}
		else if ("com.garvario.tamerhussni2016.Audio77518.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do
		}
		else if ("com.garvario.tamerhussni2016.Audio77518.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusString = 
					intent.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS");
			if (statusString != null)
			{
			    // The status extra must name a PlaylistStatus constant or valueOf throws; only an
			    // expansion error changes the screen, by ending the refresh spinner.
			    playlistStatus = PlaylistStatus.valueOf(statusString);
			    switch (playlistStatus)
			    {
			    case ERROR_EXPANDING:
			    	audioActivity.hideRefreshing();
			    	break;
			    	
			    default:
			    	break;
			    }
			}
		}
    }
}
