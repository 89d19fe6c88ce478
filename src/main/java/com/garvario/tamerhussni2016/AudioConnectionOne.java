/*
 * Hands the bound audio service to the audio screen and reconciles the two playlists. On connect
 * it sets the bound flag, refreshes the seek bar and starts the progress timer for a paused
 * service. It then merges playlists, plays the first track if a refresh is pending, and updates
 * the shuffle and repeat indicators.
 */
package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioConnectionOne implements ServiceConnection {
    final Audio77592 audioScreen;

    AudioConnectionOne(Audio77592 audioScreen) {
        this.audioScreen = audioScreen;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        audioScreen.audioService = (AudioService) binder.getService();
        audioScreen.serviceBound = true;
        audioScreen.updateSeekBarState();
        // Only a paused service starts the progress timer here, and a null timer is skipped.
        if (audioScreen.audioService.getState() == PlaybackState.Paused) {
            if (audioScreen.progressTimer != null) audioScreen.progressTimer.start();
        }

        if (audioScreen.playlist != null && audioScreen.audioService != null) {
            Playlist playlist = audioScreen.audioService.getPlaylist();
            // A non-empty playlist in the service that matches the screen's replaces the screen's
            // copy; an empty one is replaced by the screen's playlist.
            if (playlist != null && playlist.size() != 0) {
                // If the service's non-empty playlist does not match the screen's, neither copy is
                // replaced and nothing is prepared.
                if (audioScreen.playlist.matches(playlist)) {
                    audioScreen.playlist = playlist;
                    audioScreen.audioService.prepare();
                    audioScreen.audioService.setAutoPlay(Audio77592.debugEnabled);
                    PlaylistAdapter adapter = (PlaylistAdapter) audioScreen.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist); //update the adapter
                    }
                }
            } else {
                audioScreen.audioService.setPlaylist(audioScreen.playlist);
                audioScreen.audioService.prepare();
                audioScreen.audioService.setAutoPlay(Audio77592.debugEnabled);
            }

            // A pending refresh plays track 0 once and then clears the flag, so a later reconnect
            // does not replay it.
            if (audioScreen.pendingListRefresh) {
                audioScreen.playTrackAt(0);
                audioScreen.pendingListRefresh = false;
            }
        }

        // The indicators are refreshed even when the screen has no playlist.
        audioScreen.updateShuffleIndicator(audioScreen.getPlaylistMode());
        audioScreen.updateRepeatIndicator(audioScreen.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioScreen.audioService keeps its last reference.
        audioScreen.serviceBound = false;
    }
}
