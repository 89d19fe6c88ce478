package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlaylistManagerReceiver extends BroadcastReceiver {
  final Audio77520 activity;

  public PlaylistManagerReceiver(Audio77520 activity) {
    this.activity = activity;
  }

  @Override
	public void onReceive(Context context, Intent intent) {
    boolean sameList;
    RepeatMode repeatMode;
    PlayOrder playOrder;

    String action = intent.getAction();
    if ("com.garvario.tamerhussni2016.Audio77520.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Hand the loaded list to the audio service if the service has no list
      // or its list is the same as this list.
      sameList = false;
      if (activity.audioService != null) {
        // This is checked before listPlaylist is replaced, so it compares the service's list with
        // the previous list.
        sameList = activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.listPlaylist);
      }
      repeatMode = activity.getRepeatMode();
      playOrder = activity.getPlayOrder();
      Playlist loadedList = Audio77520_PlaylistManager.getCurrentPlaylist();
      if (loadedList != null) {
        activity.listPlaylist = loadedList;
        activity.listPlaylist.setRepeatMode(repeatMode);
        activity.listPlaylist.setPlayOrder(playOrder);
        activity.syncServicePlaylist(activity.listPlaylist);

        activity.refreshList(activity.getListView());
        activity.updateModeIndicators();
        // Save the playlist with its play order and repeat mode.
        activity.savePlaylistFile();
        if (sameList) {
          // sameList implies audioService was not null when it was checked.
          activity.audioService.setPlaylist(activity.listPlaylist);
          activity.audioService.prepare();
        }

        activity.updateControls();
        if (activity.audioService != null) {
          if (activity.isPlaylistActive()) {
            PlaybackState state = activity.audioService.getState();
            if (state == PlaybackState.Paused) {
              activity.startTimeBlink();
            }
          }
        }
        activity.startCacheSync();
      }
    } else if ("com.garvario.tamerhussni2016.Audio77520.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // No saved playlist could be loaded, so expand it from resources.
      activity.expandPlaylist();
    } else if ("com.garvario.tamerhussni2016.Audio77520.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      // Hand the expanded list to the audio service if the service has no list
      // or its list is the same as this list.
      sameList = false;
      if (activity.audioService != null) {
        sameList = activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.listPlaylist);
      }
      repeatMode = activity.getRepeatMode();
      playOrder = activity.getPlayOrder();
      // Use the expanded playlist.
      final Playlist expandedList = Audio77520_PlaylistManager.getCurrentPlaylist();
      if (expandedList != null) {
        activity.listPlaylist = expandedList;
        activity.listPlaylist.setRepeatMode(repeatMode);
        activity.listPlaylist.setPlayOrder(playOrder);
        activity.syncServicePlaylist(activity.listPlaylist);
        activity.refreshList(activity.getListView());
        activity.updateModeIndicators();
        if (sameList) {
          activity.audioService.setPlaylist(activity.listPlaylist);
          activity.audioService.prepare();
        }
        activity.startCacheSync();
      }
      activity.hideRefreshProgress();
    } else if ("com.garvario.tamerhussni2016.Audio77520.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      // Nothing to do once the playlist is saved.
    } else if ("com.garvario.tamerhussni2016.Audio77520.PlaylistManager.broadcast.ERROR".equals(action)) {
      String status = intent.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS");
      if (status != null) {
        // valueOf throws on an unknown status name.
        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
        switch (playlistStatus) {
          case ERROR_EXPANDING:
            activity.hideRefreshProgress();
          break;

          default:
          break;
        }
      }
    }
  }
}
