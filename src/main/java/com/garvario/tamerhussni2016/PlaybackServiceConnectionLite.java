package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service for Audio77520 and reconciles its playlist with the service's.
 */
final class PlaybackServiceConnectionLite implements ServiceConnection
{
	PlaybackServiceConnectionLite(Audio77520 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder)
	{
		this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
		this.activity.serviceBound = true;
		this.activity.updateSeekBar();
		Audio77520.access$3900();

		// A paused service on reconnect triggers the paused-state handling.
		if (this.activity.audioService.getPlaybackState() == PlaybackState.Paused)
		{
			Audio77520.access$6400(this.activity);
		}

		if (this.activity.playlist != null && this.activity.audioService != null)
		{
			Playlist playlist = this.activity.audioService.getPlaylist();

			if (playlist != null && playlist.size() != 0)
			{
				// On a match the activity adopts the service's playlist object so both share one
				// instance.
				if (this.activity.playlist.matches(playlist))
				{
					this.activity.playlist = playlist;
					this.activity.audioService.syncPlaylist();
					this.activity.audioService.setSource(Audio77520.access$4600());
					Audio77520.access$4600();

					PlaylistAdapter playlistadapter = (PlaylistAdapter) this.activity.getListAdapter();

					if (playlistadapter != null)
					{
						playlistadapter.setPlaylist(playlist);
					}
				}
			}
			else
			{
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.syncPlaylist();
				this.activity.audioService.setSource(Audio77520.access$4600());
			}

			Audio77520.access$4600();

			// Deferred sync work runs only once the service is connected.
			if (this.activity.pendingSync)
			{
				Audio77520.access$7200(this.activity);
				Audio77520.access$7300(this.activity);
			}
		}

		Audio77520.access$6700(this.activity);
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName)
	{
		// audioService stays assigned; check serviceBound before use.
		this.activity.serviceBound = false;
	}

	final Audio77520 activity;
}
