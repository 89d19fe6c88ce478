/*
 * Wires a newly bound AudioService into Audio77519. It stores the service, refreshes the seek bar,
 * starts the progress ticker if playback is paused, and then makes the activity and the service
 * share one playlist. A pending request to play the first track runs once, after the service has
 * its playlist. The shuffle and repeat indicators are refreshed on every connect.
 */
package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection
{
	PlaybackServiceConnection(Audio77519 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder)
	{
		this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
		this.activity.serviceBound = true;
		this.activity.updateSeekBar();

		// In the Paused state the ticker is started here; progressTicker is null-checked before
		// use.
		if (this.activity.audioService.getState() == PlaybackState.Paused)
		{
			if (this.activity.progressTicker != null) this.activity.progressTicker.start();
		}

		if (this.activity.playlist != null && this.activity.audioService != null)
		{
			Playlist playlist = this.activity.audioService.getPlaylist();

			// If the service already holds a non-empty playlist that matches, the activity takes
			// the service's instance, so both refer to one object. If it does not match, nothing
			// is changed.
			if (playlist != null && playlist.size() != 0)
			{
				if (this.activity.playlist.matches(playlist))
				{
					this.activity.playlist = playlist;
					this.activity.audioService.prepare();
					this.activity.audioService.setAutoPlay(Audio77519.firstRun);

					PlaylistAdapter playlistadapter = (PlaylistAdapter) this.activity.getListAdapter();

					if (playlistadapter != null)
					{
						// The adapter is rebound so the list shows the service's playlist instance
						// rather than the one it replaced.
						playlistadapter.setPlaylist(playlist);
					}
				}
			}
			else
			{
				// A null or empty service playlist is replaced by the activity's playlist before
				// prepare.
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.prepare();
				this.activity.audioService.setAutoPlay(Audio77519.firstRun);
			}

			// playTrack(0) runs only after the playlist has been set up above, and the flag is
			// cleared so it fires once.
			if (this.activity.pendingSync)
			{
				this.activity.playTrack(0);
				this.activity.pendingSync = false;
			}
		}

		this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
		this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName)
	{
		this.activity.serviceBound = false;
	}

	final Audio77519 activity;
}
