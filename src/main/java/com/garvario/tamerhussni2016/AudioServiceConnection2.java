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

		if (activity.audioService.getState() == PlaybackState.Paused) {
			if (activity.progressTracker != null) activity.progressTracker.start();					// update UI
		}
		
		// get the stored play queue from the player service
		if (activity.playlist != null && activity.audioService != null) {

			Playlist pPlaylist = activity.audioService.getPlaylist();
			// An empty service queue is seeded from the activity; otherwise a matching service
			// playlist replaces the screen's copy.
			if (pPlaylist == null || pPlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.prepare();
				activity.audioService.setAutoPlay(Audio77576.firstLaunch);
			}
			else if (activity.playlist.matches(pPlaylist)) {

				activity.playlist = pPlaylist;

				activity.audioService.prepare();
				activity.audioService.setAutoPlay(Audio77576.firstLaunch);
				
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) adapter.setPlaylist(pPlaylist);
			}
			
			// A deferred start plays track 0 and clears its flag.
			if (activity.needsInitialSync) {
				activity.playTrack(0);
				activity.needsInitialSync = false;
			}
		}
		
		activity.updateShuffleIcon(activity.getPlaylistMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

		// Only the flag is cleared; the audioService reference is kept.
		activity.serviceConnected = false;
	}

}
