/*
 * Runs on a background thread to bring the cache service's entries in line with the activity's
 * playlist and the player's state, then refreshes the list if any entry changed. For each item it
 * clears finished flags that no longer hold, re-requests queued downloads, and moves playing,
 * streaming, paused and stopped states to match the player. The activity field has no constructor
 * and must be assigned before execute.
 */
package com.garvario.tamerhussni2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    Audio77592 activity;

    @Override
    protected final Object doInBackground(Object params[]) {
        // Set wherever an entry's flag or status is written; download requests don't set it.
        boolean changed = false;
        if (activity.playlist != null && activity.cacheService != null) {
            boolean cachingEnabled = AppSettings.isCachingEnabled();
            boolean queueEnabled = AppSettings.isCacheQueueEnabled();
            if (activity.audioService != null) {
                // Only a matching playlist supplies the player's current item; otherwise an empty
                // item is compared against, and the samePlaylist checks below keep anything from
                // counting as current.
                boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem currentItem;
                if (samePlaylist) {
                    currentItem = activity.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int count = activity.playlist.size();
                // Cancellation is checked before each item, so cancel() ends the scan between
                // items.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUrl();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (activity.cacheService.hasItem(key)) {
                            CacheItem cacheItem = activity.cacheService.getItem(key);
                            // The cached flag is cleared when caching is off or when isCached
                            // rejects the key.
                            if (cacheItem.isCached() && (!cachingEnabled || !activity.isCached(key))) {
                                activity.cacheService.setFinished(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Queued entries are re-requested only for cacheable items whose
                            // source isn't local.
                            if (queueEnabled && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    activity.cacheService.downloadFile(item.getUrl(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                activity.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Streaming playback gives STREAMING, other playback gives PLAYING, and a
                        // paused player gives PAUSED; any other player state leaves the status as
                        // it is.
                        if (samePlaylist && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else {
                // Without a bound player only the finished flags are checked, and no status
                // changes.
                int count = activity.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUrl();
                        if (activity.cacheService.hasItem(key)) {
                            CacheItem cacheItem = activity.cacheService.getItem(key);
                            if (cacheItem.isCached() && (!cachingEnabled || !activity.isCached(key))) {
                                activity.cacheService.setFinished(key, false);
                                changed = true;
                            }
                        }
                    }
                }

            }
        }
        return new Boolean(changed);
    }

    /**
     * AsyncTask skips onPostExecute for a cancelled task, so cancelling leaves the list
     * unrefreshed.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        if (!isCancelled() && result)
        {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
