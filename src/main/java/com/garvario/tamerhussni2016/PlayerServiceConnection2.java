package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
    final Audio77523 activity;

    PlayerServiceConnection2(Audio77523 audio77523) {
        this.activity = audio77523;
    }

    /**
     * The binder is cast to ServiceBinder; any other binder type throws ClassCastException here.
     */
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        Audio77523.refreshState();
        // A service found paused on reconnect resumes the paused track.
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            Audio77523.playPausedTrack(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's one. Otherwise
            // the activity adopts the service's playlist only when shouldReplaceWith allows it,
            // and the adapter is pointed at that playlist.
            if (playlist == null || playlist.getCount() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.notifyPlaylistChanged();
                AudioService audioService = this.activity.audioService;
                audioService.applyMode(Audio77523.getPendingMode());
            } else if (this.activity.playlist.shouldReplaceWith(playlist)) {
                this.activity.playlist = playlist;
                this.activity.audioService.notifyPlaylistChanged();
                AudioService audioService = this.activity.audioService;
                audioService.applyMode(Audio77523.getPendingMode());
                Audio77523.getPendingMode();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            Audio77523.getPendingMode();
            // The views are synced only when an initial sync was requested.
            if (this.activity.needsInitialSync == true) {
                Audio77523.syncPlaylistView(this.activity);
                Audio77523.syncPlaybackView(this.activity);
            }
        }
        Audio77523.finishServiceSetup(this.activity);
    }

    /**
     * Only the bound flag is cleared; audioService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName componentName) {
    	this.activity.serviceBound = false;
    }
}
