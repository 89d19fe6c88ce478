package com.garvario.tamerhussni2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that reconciles cache entries with the activity's playlist and reports whether
 * the list view needs a redraw.
 */
final class PlaylistCacheSyncTask extends AsyncTask {
	
	/**
	 * Must be assigned before the task is executed; doInBackground dereferences it with no null
	 * check.
	 */
	Audio77521 activity;		// reference to the Activity that spawned the task
	
	@Override
	protected Object doInBackground(Object args[]) {
		
		int i = 0;
		boolean needsUpdate = false;
	
		// Without a playlist or a cache service there is nothing to reconcile, so the task reports
		// no change.
		if (activity.playlist == null || activity.audioCacheService == null) return new Boolean(needsUpdate);
		
		// check cache sync options
		boolean cachingEnabled = AppSettings.isCachingEnabled();
		boolean queueEnabled = AppSettings.isCacheQueueEnabled();
		
		// check if the current track is in the playlist and available in the player service
		if (activity.audioService != null) {	// player running
			// The service's current item only counts when the service plays this same playlist;
			// otherwise an empty item stands in so no track is treated as current.
			boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
			AudioItem pCurrentTrack = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty(); 
			
			// playlist running - clean up idle cache entries
			int playlistSize = activity.playlist.size();
			
			// Cancellation is checked once per track, so a cancelled task stops between tracks
			// rather than mid-update.
			for (i = 0; i < playlistSize && !isCancelled(); i++) {
				AudioItem pTrack = activity.playlist.getItem(i);
				if (pTrack == null) continue;
				
				String trackKey = pTrack.getUrl();
				boolean isCurrentTrack = pTrack.isSameAs(pCurrentTrack);

				// only tracks that have a cache entry
				if (activity.audioCacheService.hasItem(trackKey)) {
					
					// remove stale cache entry
					CacheItem cacheItem = activity.audioCacheService.getItem(trackKey);

					// Cached entries are dropped unless caching is enabled and
					// the cached file still exists.
					if (cacheItem.isCached() &&
							!(cachingEnabled && Audio77521.isCachedLocally(activity, trackKey))) {
						activity.audioCacheService.setFinished(trackKey, false);
						needsUpdate = true;
					}
					
					// The state is read from the item fetched before any removal, so a
					// just-removed entry can still be marked stopped below.
					CacheState cacheState = cacheItem.getState();
					
					// With the cache queue on, a queued, cacheable, non-local track is handed to the
					// downloader; no redraw is flagged for it.
					if (queueEnabled && cacheState == CacheState.QUEUED) {
						if (pTrack.isCacheable() && !pTrack.getSource().isLocal()) {
							activity.audioCacheService.downloadFile(pTrack.getUrl(), false, false);
						}
						
					}
					else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && 
							(!samePlaylist || !isCurrentTrack)) {
						activity.audioCacheService.setStatus(trackKey, CacheState.STOPPED);
						needsUpdate = true;
					}
				}
				
				// update state for current playing track
				if (samePlaylist && isCurrentTrack) {
					// Playing takes priority over paused; a current track that is neither keeps
					// its state.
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
			
			for (i = 0; i < playlistSize && !isCancelled(); i++) {
				AudioItem pTrack = activity.playlist.getItem(i);
				if (pTrack == null) continue;
				
				String trackKey = pTrack.getUrl();
				
				if (activity.audioCacheService.hasItem(trackKey)) {
					
					// remove stale cache entry
					CacheItem cacheItem = activity.audioCacheService.getItem(trackKey);
					
					if (cacheItem.isCached() &&
							!(cachingEnabled && Audio77521.isCachedLocally(activity, trackKey))) {
						activity.audioCacheService.setFinished(trackKey, false);
						needsUpdate = true;
					}
				}
			}
		}
		
		// Boxed result is unboxed in onPostExecute; it must never be null there.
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
