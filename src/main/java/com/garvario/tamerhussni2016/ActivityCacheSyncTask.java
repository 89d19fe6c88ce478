package com.garvario.tamerhussni2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task to synchronize the cache state with the playlist
 */

final class ActivityCacheSyncTask extends AsyncTask {
	
	/**
	 * Must be set before execute; it is dereferenced with no null check.
	 */
	Audio77576 activity;		// reference to the Activity that spawned the task
	
	@Override
	protected Object doInBackground(Object args[]) {
		
		int i = 0;

		boolean needsUpdate = false;
	
		if (activity.playlist == null || activity.audioCacheService == null) {
			return new Boolean(needsUpdate);
		}
		
		// check cache sync options
		boolean cachingEnabled = AppSettings.isCachingEnabled();
		boolean queueEnabled = AppSettings.isCacheQueueEnabled();
		
		// check if the current track is in the playlist and available in the player service
		if (activity.audioService != null) {	// player running
			boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
			// The service's current item counts only if it plays this same playlist; otherwise an
			// empty item matches no track.
			AudioItem pCurrentTrack = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty(); 
			
			// playlist running - clean up idle cache entries
			int playlistSize = activity.playlist.size();
			
			// Cancellation is checked per track, so a cancelled task finishes the current track
			// first.
			for (i = 0; i < playlistSize && !isCancelled(); i++) {
				AudioItem pTrack = activity.playlist.getItem(i);
				if (pTrack == null) continue;
				
				String trackKey = pTrack.getUrl();
				boolean isCurrentTrack = pTrack.isSameAs(pCurrentTrack);

				// only tracks that have a cache entry
				if (activity.audioCacheService.hasItem(trackKey)) {
					
					// remove stale cache entry
					CacheItem cacheItem = activity.audioCacheService.getItem(trackKey);

					// Cached entries go unless caching is enabled and the cached file still
					// exists.
					if (cacheItem.isCached() &&
							!(cachingEnabled && activity.isCached(trackKey))) {
						activity.audioCacheService.setFinished(trackKey, false);
						needsUpdate = true;
					}
					
					// State comes from the item read before removal, so a removed entry may still
					// be marked stopped.
					CacheState cacheState = cacheItem.getState();
					
					// Queued, cacheable, non-local tracks are handed to the downloader in
					// queue mode; no redraw is flagged.
					if (queueEnabled && cacheState == CacheState.QUEUED) {
						if (pTrack.isCacheable() && !pTrack.getSource().isLocal()) {
							activity.audioCacheService.downloadFile(pTrack.getUrl(), false, false);
						}
						
					}
					else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && 
							(!samePlaylist || !isCurrentTrack)) {
						// A playing or streaming entry that is no longer current is stopped so
						// only one track shows as active.
						activity.audioCacheService.setStatus(trackKey, CacheState.STOPPED);
						needsUpdate = true;
					}
				}
				
				// update state for current playing track
				if (samePlaylist && isCurrentTrack) {
					// Playing is checked before paused; a current track in neither state keeps its
					// state.
					if (activity.audioService.isPlaying()) {
						if (activity.audioService.isStreaming()) {
							activity.audioCacheService.setStatus(trackKey, CacheState.STREAMING);
							needsUpdate = true;
						}
						else {
							activity.audioCacheService.setStatus(trackKey, CacheState.PLAYING);
							needsUpdate = true;
						}
					}
					else if (activity.audioService.isPaused()) {
						activity.audioCacheService.setStatus(trackKey, CacheState.PAUSED);
						needsUpdate = true;
					}
				}
			}
		}
		else {		// no player running - clean up all cache entries that are not required
					// to play the current track
					
			int playlistSize = activity.playlist.size();
			
			// Without a player only removal applies; states are left untouched.
			for (i = 0; i < playlistSize && !isCancelled(); i++) {
				AudioItem pTrack = activity.playlist.getItem(i);
				if (pTrack == null) continue;
				
				String trackKey = pTrack.getUrl();
				
				if (activity.audioCacheService.hasItem(trackKey)) {
					
					// remove stale cache entry
					CacheItem cacheItem = activity.audioCacheService.getItem(trackKey);
					
					if (cacheItem.isCached() &&
							!(cachingEnabled && activity.isCached(trackKey))) {
						activity.audioCacheService.setFinished(trackKey, false);
						needsUpdate = true;
					}
				}
			}
		}
		
		return new Boolean(needsUpdate);
	}
	
	@Override
	protected void onPostExecute(Object result) {

		Boolean needsUpdate = (Boolean) result;

		// update displayed UI if necessary
		if (!isCancelled() && needsUpdate) {
			
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onCancelled() {
		
		// empty
	}

}
