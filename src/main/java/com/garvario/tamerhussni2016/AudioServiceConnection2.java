package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service to the activity and aligns the activity's playlist with the service's.
 */
final class AudioServiceConnection2 implements ServiceConnection {
	
	final Audio77576 activity;
	
	AudioServiceConnection2(Audio77576 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		// The binder must be a ServiceBinder wrapping an AudioService, otherwise a
		// ClassCastException is thrown.
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();		// now have the proper class
		activity.serviceConnected = true;
		
		activity.updateSeekBar();				// initialize seekbar
		Audio77576.refreshPlayState();

		if (activity.audioService.getState() == PlaybackState.Paused) {
			Audio77576.onPlaybackPaused(activity);					// update UI
		}
		
		// get the stored play queue from the player service
		if (activity.playlist != null && activity.audioService != null) {

			Playlist pPlaylist = activity.audioService.getPlaylist();
			// An empty service queue is seeded from the activity; otherwise the service's queue
			// wins and replaces the activity's.
			if (pPlaylist == null || pPlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refreshPlaylist();
				activity.audioService.setCurrentPosition(Audio77576.getCurrentPosition());
			}
			else if (activity.playlist.differsFrom(pPlaylist)) {

				activity.playlist = pPlaylist;

				activity.audioService.refreshPlaylist();
				activity.audioService.setCurrentPosition(Audio77576.getCurrentPosition());
				
				Audio77576.getCurrentPosition();
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) adapter.setPlaylist(pPlaylist);
			}

			Audio77576.getCurrentPosition();
			
			// Saved player state is restored before the saved playlist is loaded.
			if (activity.needsInitialSync) {
				Audio77576.restorePlayerState(activity);
				Audio77576.loadSavedPlaylist(activity);
			}
		}
		
		Audio77576.updateUi(activity);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

		// Only the flag is cleared; the audioService reference is kept.
		activity.serviceConnected = false;
	}

}
