/*
 * Handles the playlist manager's replies to the activity's load, expand and save requests. A
 * loaded or expanded playlist is read from the manager's static current playlist, given the repeat
 * and play-order modes stored in preferences, then pushed into the list, the mode indicators and,
 * when free for it, the audio service. A failed load falls back to an expand request, and an
 * expansion error only hides the refresh spinner. Saved replies change nothing here.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77586$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio77586 activity;

    public Audio77586$PlaylistManagerReceiver(com.garvario.tamerhussni2016.Audio77586 audio77586) {
        super();
        activity = audio77586;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Playlist newPlaylist;
        RepeatMode repeatMode;
        PlayOrder playlistMode;
        if ("com.garvario.tamerhussni2016.Audio77586.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The service is given the new playlist only when it is bound and holds either no
            // playlist or one matching the activity's current playlist; this is decided before the
            // playlist field is replaced, since the check compares against the old one.
            boolean attachToService = true;
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                attachToService = false;
            }
            // Modes come from preferences and overwrite whatever modes the loaded playlist
            // carries, so the user's choice survives the reload.
            repeatMode = this.activity.getRepeatMode();
            playlistMode = this.activity.getPlaylistMode();
            newPlaylist = Audio77586_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity, list and service untouched.
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                this.activity.applyPlaylist(this.activity.playlist);
                this.activity.updateList(this.activity.getListView());
                this.activity.updateModeIndicators();
                // The loaded playlist is saved again with the applied modes; the expanded branch
                // skips this because the expand request itself sets SAVE_AFTER_EXPANDING.
                this.activity.savePlaylist();
                if (attachToService) {
                    // attachToService true implies audioService is non-null, so no further check
                    // is needed here.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.prepare();
                }
                this.activity.refreshSeekBar();
                // refreshSeekBar does not start the paused blink, so it is restarted here when the
                // service is paused on this playlist.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist()
                        && this.activity.audioService.getState() == PlaybackState.Paused) {
                    this.activity.startTimeBlink();
                }
                // Restarts the cache task; startCacheSync cancels any task still running first.
                this.activity.startCacheSync();
            }
        } else if ("com.garvario.tamerhussni2016.Audio77586.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist to load, the playlist is rebuilt from the resource arrays
            // through an expand request, which also shows the spinner.
            this.activity.expandPlaylist();
        } else if ("com.garvario.tamerhussni2016.Audio77586.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean attachToService = true;
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
                    && !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
                attachToService = false;
            }
            repeatMode = this.activity.getRepeatMode();
            playlistMode = this.activity.getPlaylistMode();
            newPlaylist = Audio77586_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                this.activity.applyPlaylist(this.activity.playlist);
                this.activity.updateList(this.activity.getListView());
                this.activity.updateModeIndicators();
                if (attachToService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.prepare();
                }
                this.activity.startCacheSync();
            }
            // The spinner is hidden even when the manager has no current playlist, so it never
            // stays on after an expansion reply.
            this.activity.hideRefreshProgress();
        } else if (!"com.garvario.tamerhussni2016.Audio77586.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.garvario.tamerhussni2016.Audio77586.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The STATUS extra must name a PlaylistStatus constant or valueOf throws; only
            // ERROR_EXPANDING acts, hiding the spinner started by expandPlaylist, and a null
            // status is ignored.
            String statusString = intent.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                switch (PlaylistStatus.valueOf(statusString)) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
