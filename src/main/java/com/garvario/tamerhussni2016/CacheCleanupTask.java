package com.garvario.tamerhussni2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Runs in the background to sync cache marks and states with the playlist and player. It returns
 * true when anything changed, so the list can redraw.
 */
final class CacheCleanupTask extends AsyncTask {
	Audio77586 audio;

	@Override
	protected void onCancelled() {
	}

	@Override
	protected Object doInBackground(final Object[] params) {
		boolean cacheChanged;
		// Without a playlist or a cache service, it reports that nothing changed.
		if ((this.audio.playlist != null) && (this.audio.cacheService != null)) {
			final boolean removePlayed = AppSettings.shouldRemovePlayed();
			final boolean prefetchNext = AppSettings.shouldPrefetchNext();
			if (this.audio.audioService != null) {
				boolean playlistLoaded = this.audio.playlist.isSameAs(this.audio.audioService.getPlaylist());
				// When the service holds another playlist, the empty item is used, so that no item
				// counts as current.
				final AudioItem currentItem = (playlistLoaded) ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
				int itemCount = this.audio.playlist.getCount();

				cacheChanged = false;
				// The isCancelled check in the loop condition lets a cancel stop the scan between
				// items.
				for (int j = 0; (j < itemCount) && (!isCancelled()); ++j) {
					final AudioItem item = this.audio.playlist.getItem(j);

					if (item != null) {
						final String key = item.getKey();
						boolean currentItemMatch = item.isSameItem(currentItem);
						if (this.audio.cacheService.contains(key)) {
							final CacheItem cacheItem = this.audio.cacheService.get(key);

							// A mark is cleared unless removePlayed is on and access$3300 returns
							// true for the key.
							if ((cacheItem.isMarked()) && ((!removePlayed ? false : Audio77586.access$3300(this.audio, key)
									? true : false) == false)) {
								this.audio.cacheService.setMarked(key, false);
								cacheChanged = true;
							}

							final CacheState state = cacheItem.getState();

							// With prefetch on, queued remote cacheable items are handed to the
							// downloader. Local sources are skipped.
							if (prefetchNext && (state == CacheState.QUEUED)) {
								if (item.isCacheable()) {
									if (!item.getSource().isLocal()) {
										this.audio.cacheService.queueDownload(item.getKey(), false,
												false);
									}
								}
							} else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && (
									(!playlistLoaded) || (!currentItemMatch))) {
								this.audio.cacheService.setState(key,
										CacheState.STOPPED);
								cacheChanged = true;
							}

						}

						// The current item's state follows the player: STREAMING or PLAYING while
						// playing, PAUSED when paused. Any other player state leaves it unchanged.
						if ((playlistLoaded) && (currentItemMatch)) {
							if (this.audio.audioService.isPlaying()) {
								if (this.audio.audioService.isStreaming()) {
									this.audio.cacheService.setState(key,
											CacheState.STREAMING);
									cacheChanged = true;
								} else {
									this.audio.cacheService.setState(key,
											CacheState.PLAYING);
									cacheChanged = true;
								}
							} else if (this.audio.audioService.isPaused()) {
								this.audio.cacheService.setState(key,
										CacheState.PAUSED);
								cacheChanged = true;
							}
						}
					}
				}
			} else {
				// Without an audio service only marks are reconciled; states are left unchanged.
				int itemCount = this.audio.playlist.getCount();

				cacheChanged = false;
				for (int j = 0; (j < itemCount) && (!isCancelled()); ++j) {
					final AudioItem item = this.audio.playlist.getItem(j);

					if (item != null) {
						final String key = item.getKey();

						if ((this.audio.cacheService.contains(key))
								&& (this.audio.cacheService.get(key).isMarked())
								&& ((!removePlayed ? false : Audio77586.access$3300(this.audio, key) ? true : false) == false)) {
							this.audio.cacheService.setMarked(key, false);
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
		// The cancel check comes first, so a cancelled run never touches the adapter.
		if ((!isCancelled()) && (((Boolean) cacheChanged).booleanValue())) {
			final BaseAdapter listAdapter = (BaseAdapter) this.audio.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
