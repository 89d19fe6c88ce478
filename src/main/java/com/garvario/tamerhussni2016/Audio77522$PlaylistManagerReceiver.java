/*
 * Handles replies from Audio77522_PlaylistManager. A loaded or expanded playlist is taken from the
 * manager's static current slot, given the stored repeat and shuffle modes, merged with the audio
 * service's state and shown in the list, after which the cache-sync task restarts. A failed load
 * starts an expansion, and an expansion error removes the refresh spinner. Replies arrive only
 * while the activity has this receiver registered, between onStart and onStop.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Broadcast receiver for playlist manager responses.
public class Audio77522$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio77522 activity;

    public Audio77522$PlaylistManagerReceiver(Audio77522 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if ("com.garvario.tamerhussni2016.Audio77522.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Restore user preferences.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getShuffleMode();

            // Hand the list to the service if it has none or plays this one.
            boolean sameList = false;
            // Computed before activity.playlist is replaced, so it compares the service's list
            // with the list shown until now; it stays false when there is no service.
            if (activity.audioService != null) {
                sameList = activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().matches(activity.playlist);
            }

            // The manager hands the list over through a static slot, not the intent; a null slot
            // skips every update in this branch.
            Playlist loadedList = Audio77522_PlaylistManager.getCurrentPlaylist();
            if (loadedList != null) {

                activity.playlist = loadedList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                // mergePlaylist may already give the list to the service; the sameList block below
                // does so again only when the service had no list or its list matched the old one.
                activity.mergePlaylist(activity.playlist);

                activity.updateListView(activity.getListView());

                // Update user interface.
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                // Save the loaded playlist.
                activity.savePlaylist();

                // Restore the service's list.
                if (sameList) {
                    // sameList can be true only if audioService was non-null when it was computed.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }

                // Refresh the seekbar.
                activity.updateSeekBar();

                // A paused service gets the ticker restarted, the same step the Paused state
                // broadcast takes.
                if (activity.audioService != null) {
                    if (activity.isPlayingCurrentPlaylist()) {
                        if (activity.audioService.getState() == PlaybackState.Paused) {
                            if (activity.progressTicker != null) {
                                activity.progressTicker.start();
                            }
                        }
                    }
                }

                activity.startCacheSync();
            }

        } else if ("com.garvario.tamerhussni2016.Audio77522.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

            // expandPlaylist sends an EXPAND request; the PLAYLIST_EXPANDED and ERROR branches
            // below handle its outcome.
            activity.expandPlaylist();

        } else if ("com.garvario.tamerhussni2016.Audio77522.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // Get rid of the refresh icon.
            activity.hideRefreshProgress();

            // Restore user preferences.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getShuffleMode();

            // Same comparison as in the loaded branch, again taken before activity.playlist
            // changes.
            boolean sameList = false;
            if (activity.audioService != null) {
                sameList = activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().matches(activity.playlist);
            }

            // Recreate the newly-expanded Playlist.
            Playlist expandedList = Audio77522_PlaylistManager.getCurrentPlaylist();
            if (expandedList != null) {

                // Take the expanded Playlist from the playlist manager.
                activity.playlist = expandedList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                activity.mergePlaylist(activity.playlist);

                activity.updateListView(activity.getListView());

                // Update user interface.
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                // Restore the service's list.
                if (sameList) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }

                // Unlike the loaded branch there is no savePlaylist call, since the EXPAND intent
                // already sets SAVE_AFTER_EXPANDING, and there is no seek-bar or ticker update.
                activity.startCacheSync();
            }

        } else if ("com.garvario.tamerhussni2016.Audio77522.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.garvario.tamerhussni2016.Audio77522.PlaylistManager.broadcast.ERROR".equals(action)) {

            String status = intent.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS");
            if (status != null) {

                // valueOf throws if STATUS is not a PlaylistStatus name; only ERROR_EXPANDING
                // leads to an action, removing the spinner that expandPlaylist showed.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                switch (playlistStatus) {

                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                }
            }
        }
    }
}
