/*
 * Wires Audio77522 to the playback service. On connect it stores the service, refreshes the seek
 * bar, starts the ticker if playback is paused, reconciles which playlist the two sides use,
 * starts track 0 when needsInitialSync is set, and refreshes the shuffle and repeat indicators. On
 * disconnect it clears serviceBound only.
 */
package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
    final Audio77522 activity;

    PlayerServiceConnection2(Audio77522 audio77523) {
        this.activity = audio77523;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        // A service found paused on reconnect starts the time label blinking.
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            if (this.activity.progressTicker != null) this.activity.progressTicker.start();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's one. Otherwise
            // the activity adopts the service's playlist only when matches allows it,
            // and the adapter is pointed at that playlist.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                // Every playlist handover is followed by prepare and setAutoPlay, with the static
                // initialized flag choosing autoplay.
                this.activity.audioService.prepare();
                AudioService audioService = this.activity.audioService;
                audioService.setAutoPlay(Audio77522.initialized);
            } else if (this.activity.playlist.matches(playlist)) {
                // The activity takes the service's object, so both sides and the adapter share one
                // playlist instance.
                this.activity.playlist = playlist;
                this.activity.audioService.prepare();
                AudioService audioService = this.activity.audioService;
                audioService.setAutoPlay(Audio77522.initialized);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // Checked even when neither branch ran; the flag is cleared after playTrack(0), so the
            // first track starts once per request.
            if (this.activity.needsInitialSync == true) {
                this.activity.playTrack(0);
                this.activity.needsInitialSync = false;
            }
        }
        // The indicators are refreshed on every connect, even when the activity has no playlist.
        this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName componentName) {
    	// audioService keeps its old reference; only the flag changes.
    	this.activity.serviceBound = false;
    }
}
