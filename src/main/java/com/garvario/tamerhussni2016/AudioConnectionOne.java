package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links the audio screen to the playback service and syncs the playlists when the connection comes
 * up.
 */
final class AudioConnectionOne implements ServiceConnection {
    final Audio77517 audioScreen;

    AudioConnectionOne(Audio77517 audioScreen) {
        this.audioScreen = audioScreen;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        audioScreen.audioService = (AudioService) binder.getService();
        audioScreen.serviceBound = true;
        audioScreen.updateControls();
        Audio77517.logState();
        // Restores the paused UI on reconnect to a paused service.
        if (audioScreen.audioService.getState() == PlaybackState.Paused) {
            audioScreen.showPausedState();
        }

        if (audioScreen.playlist != null && audioScreen.audioService != null) {
            Playlist playlist = audioScreen.audioService.getPlaylist();
            // A non-empty playlist in the service wins and replaces the screen's own when they
            // differ; an empty one is replaced by the screen's playlist.
            if (playlist != null && playlist.size() != 0) {
                if (audioScreen.playlist.differsFrom(playlist)) {
                    audioScreen.playlist = playlist;
                    audioScreen.audioService.preparePlaylist();
                    audioScreen.audioService.setCache(Audio77517.getSharedCache());
                    Audio77517.getSharedCache();
                    PlaylistAdapter adapter = (PlaylistAdapter) audioScreen.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist); //update the adapter
                    }
                }
            } else {
                audioScreen.audioService.setPlaylist(audioScreen.playlist);
                audioScreen.audioService.preparePlaylist();
                audioScreen.audioService.setCache(Audio77517.getSharedCache());
            }
            Audio77517.getSharedCache();

            // Auto-start fires only once; clearing the flag keeps a later reconnect from
            // restarting playback.
            if (audioScreen.autoStart) {
                audioScreen.startPlayback();
                audioScreen.resetAutoStart();
            }
        }

        audioScreen.updateNowPlaying();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The service reference is kept; only the bound flag is cleared.
        audioScreen.serviceBound = false;
    }
}
