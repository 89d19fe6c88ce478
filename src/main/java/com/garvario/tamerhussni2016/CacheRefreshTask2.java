package com.garvario.tamerhussni2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {
    Audio77522 activity;
    
    /**
     * Returns true when any cache entry changed, so onPostExecute knows whether to redraw the
     * list. The loop stops early once the task is cancelled.
     */
    protected final Object doInBackground(Object[] paramArrayOfObject) {
        boolean blnResult = false;
        if ((this.activity.playlist != null) && (this.activity.audioCacheService != null)) {
                boolean cacheEnabled = AppSettings.isCacheEnabled();
                boolean queueEnabled = AppSettings.isDownloadQueueEnabled();
                if (this.activity.audioService != null) {
                        // When another playlist is playing, an empty item stands in as the current
                        // item, so no row here matches it and every playing or streaming state
                        // gets stopped.
                        boolean isCurrentPlaylist = this.activity.playlist.isSame(this.activity.audioService.getPlaylist());
                        AudioItem playbackAudioItem;
                        int count;
                        if (isCurrentPlaylist) {
                                playbackAudioItem = this.activity.audioService.getCurrentItem();
                        } else {
                                playbackAudioItem = AudioItem.empty();
                        }
                        count = this.activity.playlist.getCount();
                        for (int i = 0; (i < count) && (!isCancelled()) ; i++) {
                                AudioItem listAudioItem = this.activity.playlist.getItem(i);
                                if (listAudioItem != null) {
                                        String str = listAudioItem.getKey();
                                        boolean isCurrentItem = listAudioItem.matches(playbackAudioItem);
                                        if (this.activity.audioCacheService.contains(str) == true) {
                                                CacheItem cacheItem = this.activity.audioCacheService.get(str);
                                                // Reset the cached flag unless caching is enabled and the cached file is present
                                                if (cacheItem.isCached() && !(cacheEnabled && this.activity.hasCachedFile(str))) {
                                                        this.activity.audioCacheService.setCached(str, false);
                                                        blnResult = true;
                                                }
                                                CacheState cacheState = cacheItem.getState();
                                                // A queued entry is dequeued only when it is
                                                // downloadable and its source is unavailable; this
                                                // branch never sets the result flag, so the list is
                                                // not redrawn for it.
                                                if ((queueEnabled) && (cacheState == CacheState.QUEUED)) {
                                                        if (listAudioItem.isDownloadable() && !listAudioItem.getSource().isAvailable()) {
                                                                this.activity.audioCacheService.setQueued(listAudioItem.getKey(), false, false);
                                                        }
                                                } else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
                                                                && (!isCurrentPlaylist || !isCurrentItem)) {
                                                        this.activity.audioCacheService.setState(str, CacheState.STOPPED);
                                                        blnResult = true;
                                                }
                                        }
                                        // The current item's state is rewritten on every pass.
                                        // When it is neither playing nor paused, its state is left
                                        // unchanged.
                                        if ((isCurrentPlaylist) && (isCurrentItem)) {
                                        	boolean isPlaying = this.activity.audioService.isPlaying();
                                                if (!isPlaying) {
                                                	boolean isPaused = this.activity.audioService.isPaused();
                                                        if (isPaused) {
                                                                this.activity.audioCacheService.setState(str, CacheState.PAUSED);
                                                                blnResult = true;
                                                        }
                                                } else {
                                                        boolean isStreaming = this.activity.audioService.isStreaming();
                                                        if (isStreaming) {
                                                                this.activity.audioCacheService.setState(str, CacheState.STREAMING);
                                                                blnResult = true;
                                                        } else {
                                                                this.activity.audioCacheService.setState(str, CacheState.PLAYING);
                                                                blnResult = true;
                                                        }
                                                }
                                        }
                                }
                        }
                } else {
                // Without a playback service, only cached flags are checked; playback states are
                // left as they are.
                int count = this.activity.playlist.getCount();
                for (int i = 0; (i < count) && (!isCancelled()) ; i++) {
                                AudioItem listAudioItem = this.activity.playlist.getItem(i);
                                if (listAudioItem != null) {
                                        String str = listAudioItem.getKey();
                                        if (this.activity.audioCacheService.contains(str)
                                                        && this.activity.audioCacheService.get(str).isCached()
                                                        && !(cacheEnabled && this.activity.hasCachedFile(str))) {
                                                this.activity.audioCacheService.setCached(str, false);
                                                blnResult = true;
                                        }
                                }
                        }
                }
        }
		return Boolean.valueOf(blnResult);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object paramObject) {
        Boolean blnA = (Boolean) paramObject;
        // A cancelled task never touches the adapter, even if entries were changed before
        // cancellation.
        if (!isCancelled()) {
        	  if (blnA.booleanValue()) {
                BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (baseAdapter != null)
                    baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
