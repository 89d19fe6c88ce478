package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the activity's playlist with the one
 * the service already holds.
 */
final class PlaybackServiceConnection implements ServiceConnection
{
	PlaybackServiceConnection(Audio77519 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder)
	{
		// The binder is assumed to be a ServiceBinder wrapping an AudioService; any other binder
		// throws ClassCastException here.
		this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
		this.activity.serviceBound = true;
		this.activity.updateSeekBar();
		Audio77519.access$3900();

		if (this.activity.audioService.getPlaybackState() == PlaybackState.Paused)
		{
			Audio77519.access$6400(this.activity);
		}

		// Reconciliation runs only when the activity has its own playlist.
		if (this.activity.playlist != null && this.activity.audioService != null)
		{
			Playlist playlist = this.activity.audioService.getPlaylist();

			if (playlist != null && playlist.size() != 0)
			{
				// A matching service playlist replaces the activity's copy, so both refer to the
				// same object.
				if (this.activity.playlist.matches(playlist))
				{
					this.activity.playlist = playlist;
					this.activity.audioService.syncPlaylist();
					this.activity.audioService.setSource(Audio77519.access$4600());
					Audio77519.access$4600();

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
				this.activity.audioService.setSource(Audio77519.access$4600());
			}

			Audio77519.access$4600();

			// Deferred work is flushed only once the service is connected.
			if (this.activity.pendingSync)
			{
				Audio77519.access$7200(this.activity);
				Audio77519.access$7300(this.activity);
			}
		}

		Audio77519.access$6700(this.activity);
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName)
	{
		// audioService is left assigned; serviceBound is the flag to check.
		this.activity.serviceBound = false;
	}

	final Audio77519 activity;
}
