/*
 * Wires a newly bound AudioService into Audio77520. It stores the service, refreshes the controls,
 * starts the time blink if playback is paused, and then makes the activity and the service share
 * one playlist. A pending flag triggers playTrack(0) once, and the mode indicators are refreshed
 * on every connect.
 */
package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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
		this.activity.updateControls();

		if (this.activity.audioService.getState() == PlaybackState.Paused)
		{
			this.activity.startTimeBlink();
		}

		if (this.activity.listPlaylist != null && this.activity.audioService != null)
		{
			Playlist playlist = this.activity.audioService.getPlaylist();

			// A non-empty matching service playlist is adopted by the activity; one that does not
			// match is left alone; a null or empty one is replaced by the activity's listPlaylist.
			if (playlist != null && playlist.size() != 0)
			{
				if (this.activity.listPlaylist.matches(playlist))
				{
					this.activity.listPlaylist = playlist;
					this.activity.audioService.prepare();
					// Auto-play follows the static isFirstLaunch flag, so it is shared by every
					// instance of the activity.
					this.activity.audioService.setAutoPlay(Audio77520.isFirstLaunch);

					PlaylistAdapter playlistadapter = (PlaylistAdapter) this.activity.getListAdapter();

					if (playlistadapter != null)
					{
						playlistadapter.setPlaylist(playlist);
					}
				}
			}
			else
			{
				this.activity.audioService.setPlaylist(this.activity.listPlaylist);
				this.activity.audioService.prepare();
				this.activity.audioService.setAutoPlay(Audio77520.isFirstLaunch);
			}

			// This runs only after the playlist has been set up above, so playTrack(0) starts from
			// the shared list; the flag is then cleared so it fires once.
			if (this.activity.pendingScrollRestore)
			{
				this.activity.playTrack(0);
				this.activity.pendingScrollRestore = false;
			}
		}

		this.activity.updateModeIndicators();
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName)
	{
		this.activity.serviceBound = false;
	}

	final Audio77520 activity;
}
