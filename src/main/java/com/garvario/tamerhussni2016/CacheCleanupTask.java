/*
 * Brings the cache marks and states of the items in Audio77586's playlist into line with the
 * settings and with the audio service, off the UI thread, and refreshes the list if anything
 * changed. With no audio service it only clears stale finished marks. With one, it also passes
 * queued items to the downloader, sets PLAYING or STREAMING items that are not the service's
 * current item to STOPPED, and marks the current item as playing, streaming or paused.
 */
package com.garvario.tamerhussni2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheCleanupTask extends AsyncTask {
	/**
	 * Not set by any constructor; it must be assigned before execute, because doInBackground
	 * dereferences it at once.
	 */
	Audio77586 audio;

	@Override
	protected void onCancelled() {
	}

	@Override
	protected Object doInBackground(final Object[] params) {
		boolean cacheChanged;
		if ((this.audio.playlist != null) && (this.audio.cacheService != null)) {
			final boolean cachingEnabled = AppSettings.isCachingEnabled();
			final boolean queueEnabled = AppSettings.isCacheQueueEnabled();
			if (this.audio.audioService != null) {
				boolean samePlaylist = this.audio.playlist.matches(this.audio.audioService.getPlaylist());
				// When the service plays another playlist, an empty item is compared instead, and
				// samePlaylist being false already blocks the current-item branches.
				final AudioItem currentItem = (samePlaylist) ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
				int itemCount = this.audio.playlist.size();

				cacheChanged = false;
				// Cancellation is checked before each item, so a cancelled run can stop partway
				// with only some items updated.
				for (int j = 0; (j < itemCount) && (!isCancelled()); ++j) {
					final AudioItem item = this.audio.playlist.getItem(j);

					if (item != null) {
						final String key = item.getUrl();
						boolean currentItemMatch = item.isSameAs(currentItem);
						if (this.audio.cacheService.hasItem(key)) {
							final CacheItem cacheItem = this.audio.cacheService.getItem(key);

							// A mark is cleared unless cachingEnabled is on and the cached file of the
							// key still exists.
							if ((cacheItem.isCached()) && ((!cachingEnabled ? false : this.audio.isCached(key)
									? true : false) == false)) {
								this.audio.cacheService.setFinished(key, false);
								cacheChanged = true;
							}

							final CacheState state = cacheItem.getState();

							// With the cache queue on, queued remote cacheable items are handed to the
							// downloader. Local sources are skipped.
							if (queueEnabled && (state == CacheState.QUEUED)) {
								if (item.isCacheable()) {
									if (!item.getSource().isLocal()) {
										this.audio.cacheService.downloadFile(item.getUrl(), false,
												false);
									}
								}
							} else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && (
									(!samePlaylist) || (!currentItemMatch))) {
								this.audio.cacheService.setStatus(key,
										CacheState.STOPPED);
								cacheChanged = true;
							}

						}

						// This runs whether or not hasItem found the key, so the current item's
						// status is set even without an existing cache entry.
						if ((samePlaylist) && (currentItemMatch)) {
							if (this.audio.audioService.isPlaying()) {
								if (this.audio.audioService.isStreaming()) {
									this.audio.cacheService.setStatus(key,
											CacheState.STREAMING);
									cacheChanged = true;
								} else {
									this.audio.cacheService.setStatus(key,
											CacheState.PLAYING);
									cacheChanged = true;
								}
							} else if (this.audio.audioService.isPaused()) {
								this.audio.cacheService.setStatus(key,
										CacheState.PAUSED);
								cacheChanged = true;
							}
						}
					}
				}
			} else {
				// With no audio service no item counts as current, so only the finished mark is
				// checked per item.
				int itemCount = this.audio.playlist.size();

				cacheChanged = false;
				for (int j = 0; (j < itemCount) && (!isCancelled()); ++j) {
					final AudioItem item = this.audio.playlist.getItem(j);

					if (item != null) {
						final String key = item.getUrl();

						if ((this.audio.cacheService.hasItem(key))
								&& (this.audio.cacheService.getItem(key).isCached())
								&& ((!cachingEnabled ? false : this.audio.isCached(key) ? true : false) == false)) {
							this.audio.cacheService.setFinished(key, false);
							cacheChanged = true;
						}
					}
				}
			}
		} else {
			cacheChanged = false;
		}

		return new Boolean(cacheChanged);
	}

	@Override
	protected void onPostExecute(final Object cacheChanged) {
		// isCancelled is checked again because the task may be cancelled after the background work
		// has returned.
		if ((!isCancelled()) && (((Boolean) cacheChanged).booleanValue())) {
			final BaseAdapter listAdapter = (BaseAdapter) this.audio.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
