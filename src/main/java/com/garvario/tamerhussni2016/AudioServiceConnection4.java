/*
 * Handles binding of the audio service for Audio77590. It stores the service, marks it bound,
 * refreshes the seek bar and starts the time blink when playback is paused. It then reconciles
 * playlists: a null or empty service playlist receives the activity's playlist, and a matching one
 * replaces the activity's own and is given to the list adapter. A pending sync then plays the
 * first track and is cleared. Mode indicators are refreshed last on every connect, and a
 * disconnect only clears serviceBound.
 */
package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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
		if (this.audio.audioService.getState() == PlaybackState.Paused) {
			Audio77590.startTimeBlink(this.audio);
		}

		if ((this.audio.playlist != null) && (this.audio.audioService != null)) {
			final Playlist servicePlaylist = this.audio.audioService.getPlaylist();

			// A service playlist that is neither empty nor matching takes neither branch, so the
			// service keeps it and prepare is not called.
			if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
				this.audio.audioService.setPlaylist(this.audio.playlist);

				this.audio.audioService.prepare();

				this.audio.audioService.setAutoPlay(Audio77590.enabled);
			} else if (this.audio.playlist.matches(servicePlaylist)) {
				this.audio.playlist = servicePlaylist;
				this.audio.audioService.prepare();

				this.audio.audioService.setAutoPlay(Audio77590.enabled);

				PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio
						.getListAdapter();

				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(servicePlaylist);
				}
			}

			if (this.audio.pendingSync) {
				Audio77590.playFirstTrack(this.audio);
				Audio77590.clearPendingSync(this.audio);
			}
		}

		Audio77590.refreshModeIndicators(this.audio);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		this.audio.serviceBound = false;
	}
}
