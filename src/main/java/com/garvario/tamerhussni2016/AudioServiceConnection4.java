package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, it stores the service, syncs the seek bar, and reconciles the activity's playlist with
 * the service's playlist.
 */
final class AudioServiceConnection4 implements ServiceConnection {
	final Audio77590 audio;

	AudioServiceConnection4(final Audio77590 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		final ServiceBinder binder = (ServiceBinder) service;

		this.audio.audioService = ((AudioService) binder.getService());
		this.audio.serviceBound = true;
		this.audio.updateSeekBar();
		Audio77590.access$3900();
		// Extra handling runs only when the service reports Paused at bind time.
		if (this.audio.audioService.getState() == PlayerState.Paused) {
			Audio77590.access$6400(this.audio);
		}

		if ((this.audio.playlist != null) && (this.audio.audioService != null)) {
			final Playlist servicePlaylist = this.audio.audioService.getPlaylist();

			// When the service has no playlist, or an empty one, it takes over the activity's
			// playlist.
			if ((servicePlaylist == null) || (servicePlaylist.getCount() == 0)) {
				this.audio.audioService.setPlaylist(this.audio.playlist);

				this.audio.audioService.refreshPlaylist();

				this.audio.audioService.setPlaylistTag(Audio77590.access$4600());
			} else if (this.audio.playlist.hasSameSource(servicePlaylist)) {
				this.audio.playlist = servicePlaylist;
				this.audio.audioService.refreshPlaylist();

				this.audio.audioService.setPlaylistTag(Audio77590.access$4600());
				Audio77590.access$4600();

				PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio
						.getListAdapter();

				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(servicePlaylist);
				}
			}

			Audio77590.access$4600();
			// Work deferred by pendingSync runs only after the service and the playlist are
			// reconciled.
			if (this.audio.pendingSync) {
				Audio77590.access$7200(this.audio);
				Audio77590.access$7300(this.audio);
			}
		}

		Audio77590.access$6700(this.audio);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		this.audio.serviceBound = false;
	}
}
