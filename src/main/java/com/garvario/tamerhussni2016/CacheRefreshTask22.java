/*
 * Runs in the background to bring the cache service's record for each playlist track in line with
 * the caching settings and the audio service's playback state. The UI thread then redraws the list
 * only if a record changed. With an audio service bound, the pass resets cached flags, requeues
 * items, stops stale play marks and writes the live state onto the current track; without one,
 * only the reset runs.
 */
package com.garvario.tamerhussni2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask22 extends AsyncTask {
	/**
	 * Assigned after construction, since the constructor takes nothing; doInBackground fails if it
	 * is still null.
	 */
	Audio77523 activity;

	CacheRefreshTask22() {
	}

	protected final Object doInBackground(Object[] objArr) {
		boolean changed = false;
		if (this.activity.playlist == null || this.activity.audioCacheService == null) {
			return new Boolean(false);
		}
		boolean cacheEnabled = AppSettings.isCacheEnabled();
		boolean queueEnabled = AppSettings.isDownloadQueueEnabled();
		if (this.activity.audioService != null) {
			AudioItem playbackItem;
			boolean isCurrentPlaylist = this.activity.playlist.isSame(this.activity.audioService.getPlaylist());
			if (isCurrentPlaylist) {
				playbackItem = this.activity.audioService.getCurrentItem();
			} else {
				playbackItem = AudioItem.empty();
			}
			int count = this.activity.playlist.getCount();
			for (int i = 0; i < count && !isCancelled(); i++) {
				AudioItem listItem = this.activity.playlist.getItem(i);
				if (listItem != null) {
					String key = listItem.getKey();
					// When the service plays another playlist, the isCurrentPlaylist tests below
					// decide regardless of what matches returns against the empty item.
					boolean isCurrentItem = listItem.matches(playbackItem);
					if (this.activity.audioCacheService.contains(key)) {
						CacheItem cacheItem = this.activity.audioCacheService.get(key);
						// Reset the cached flag unless caching is enabled and the cached file is present
						if (cacheItem.isCached() && !(cacheEnabled && this.activity.hasCachedFile(key))) {
							this.activity.audioCacheService.setCached(key, false);
							changed = true;
						}
						CacheState cacheState = cacheItem.getState();
						if (queueEnabled && cacheState == CacheState.QUEUED) {
							// Only downloadable items whose source reports isAvailable false are
							// passed to setQueued; this call never sets changed.
							if (listItem.isDownloadable() && !listItem.getSource().isAvailable()) {
								this.activity.audioCacheService.setQueued(listItem.getKey(), false, false);
							}
						} else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
							// A PLAYING or STREAMING mark on any track the service is not playing
							// in this playlist becomes STOPPED.
							this.activity.audioCacheService.setState(key, CacheState.STOPPED);
							changed = true;
						}
					}
					if (isCurrentPlaylist && isCurrentItem) {
						if (!this.activity.audioService.isPlaying()) {
							if (this.activity.audioService.isPaused()) {
								this.activity.audioCacheService.setState(key, CacheState.PAUSED);
								changed = true;
							}
						} else if (this.activity.audioService.isStreaming()) {
							this.activity.audioCacheService.setState(key, CacheState.STREAMING);
							changed = true;
						} else {
							this.activity.audioCacheService.setState(key, CacheState.PLAYING);
							changed = true;
						}
					}
				}
			}
		} else {
			// No audio service means no playback state, so only the cached-flag reset runs.
			int count = this.activity.playlist.getCount();
			for (int i = 0; i < count && !isCancelled(); i++) {
				AudioItem listItem = this.activity.playlist.getItem(i);
				if (listItem != null) {
					String key = listItem.getKey();
					if (this.activity.audioCacheService.contains(key)
							&& this.activity.audioCacheService.get(key).isCached()
							&& !(cacheEnabled && this.activity.hasCachedFile(key))) {
						this.activity.audioCacheService.setCached(key, false);
						changed = true;
					}
				}
			}
		}
		return new Boolean(changed);
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object obj) {
		boolean booleanValue = ((Boolean) obj).booleanValue();
		// Redraws only for an uncancelled run that changed at least one record.
		if (!isCancelled() && booleanValue) {
			BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
			if (baseAdapter != null) {
				baseAdapter.notifyDataSetChanged();
			}
		}
	}
}
