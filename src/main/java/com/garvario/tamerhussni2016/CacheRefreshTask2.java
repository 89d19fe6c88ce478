/*
 * Runs off the UI thread to bring the cache service's record for each track in the activity's
 * playlist in line with the caching settings and the audio service's playback state. The UI thread
 * then redraws the list only if a record changed. The pass clears cached flags that no longer
 * hold, requeues queued items, stops stale PLAYING or STREAMING marks, and copies the live state
 * onto the current track. With no audio service bound, only the cached-flag reset runs.
 * Cancellation ends the loop early and suppresses the redraw.
 */
package com.garvario.tamerhussni2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {
    /**
     * The caller sets this before execute; doInBackground and onPostExecute dereference it with no
     * null check.
     */
    Audio77522 activity;
    
    protected final Object doInBackground(Object[] paramArrayOfObject) {
        // Becomes true on every write to the cache service except the requeue call, and alone
        // decides whether the list is redrawn.
        boolean blnResult = false;
        // With no playlist or no cache service there is nothing to reconcile, so the result stays
        // false and the list is left alone.
        if ((this.activity.playlist != null) && (this.activity.audioCacheService != null)) {
                boolean cacheEnabled = AppSettings.isCachingEnabled();
                boolean queueEnabled = AppSettings.isCacheQueueEnabled();
                if (this.activity.audioService != null) {
                        // The current-track handling applies only when the service is playing this
                        // same playlist, as matches decides.
                        boolean isCurrentPlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                        AudioItem playbackAudioItem;
                        int count;
                        if (isCurrentPlaylist) {
                                playbackAudioItem = this.activity.audioService.getCurrentItem();
                        } else {
                                // For another playlist the empty item is compared instead;
                                // isCurrentPlaylist being false then makes every PLAYING or
                                // STREAMING record eligible for STOPPED below and rules out the
                                // live-state block.
                                playbackAudioItem = AudioItem.empty();
                        }
                        count = this.activity.playlist.size();
                        // The cancel check sits in the loop condition, so a cancelled run stops
                        // before the next item instead of finishing the playlist.
                        for (int i = 0; (i < count) && (!isCancelled()) ; i++) {
                                AudioItem listAudioItem = this.activity.playlist.getItem(i);
                                if (listAudioItem != null) {
                                        String str = listAudioItem.getUrl();
                                        boolean isCurrentItem = listAudioItem.isSameAs(playbackAudioItem);
                                        // Items with no cache record skip the reset and state
                                        // checks but still reach the live-state block below.
                                        if (this.activity.audioCacheService.hasItem(str) == true) {
                                                CacheItem cacheItem = this.activity.audioCacheService.getItem(str);
                                                // Reset the cached flag unless caching is enabled and the cached file is present
                                                if (cacheItem.isCached() && !(cacheEnabled && this.activity.isTrackCached(str))) {
                                                        this.activity.audioCacheService.setFinished(str, false);
                                                        blnResult = true;
                                                }
                                                CacheState cacheState = cacheItem.getState();
                                                // A queued entry is queued again only when it is
                                                // cacheable and not a local asset; this
                                                // branch never sets the result flag, so the list is
                                                // not redrawn for it.
                                                if ((queueEnabled) && (cacheState == CacheState.QUEUED)) {
                                                        if (listAudioItem.isCacheable() && !listAudioItem.getSource().isLocal()) {
                                                                this.activity.audioCacheService.downloadFile(listAudioItem.getUrl(), false, false);
                                                        }
                                                } else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
                                                                && (!isCurrentPlaylist || !isCurrentItem)) {
                                                        // Example: track 3 was left PLAYING and the service
                                                        // has moved on to track 5, or to another playlist;
                                                        // track 3 is marked STOPPED so the list shows no
                                                        // stale playing mark.
                                                        this.activity.audioCacheService.setStatus(str, CacheState.STOPPED);
                                                        blnResult = true;
                                                }
                                        }
                                        // Only the track the service holds in this playlist gets
                                        // its live state written onto its record.
                                        if ((isCurrentPlaylist) && (isCurrentItem)) {
                                                if (!this.activity.audioService.isPlaying()) {
                                                        // When the current track is neither playing nor
                                                        // paused, nothing is written, so its record keeps
                                                        // whatever state it had.
                                                        if (this.activity.audioService.isPaused()) {
                                                                this.activity.audioCacheService.setStatus(str, CacheState.PAUSED);
                                                                blnResult = true;
                                                        }
                                                } else {
                                                        // Streaming is tested before plain playing, so a
                                                        // streamed track is recorded as STREAMING, never
                                                        // PLAYING.
                                                        if (this.activity.audioService.isStreaming()) {
                                                                this.activity.audioCacheService.setStatus(str, CacheState.STREAMING);
                                                                blnResult = true;
                                                        } else {
                                                                this.activity.audioCacheService.setStatus(str, CacheState.PLAYING);
                                                                blnResult = true;
                                                        }
                                                }
                                        }
                                }
                        }
                } else {
                // Without a bound audio service no playback state is known, so only stale cached
                // flags are reset, with the same rule as the main loop.
                int count = this.activity.playlist.size();
                for (int i = 0; (i < count) && (!isCancelled()) ; i++) {
                                AudioItem listAudioItem = this.activity.playlist.getItem(i);
                                if (listAudioItem != null) {
                                        String str = listAudioItem.getUrl();
                                        if (this.activity.audioCacheService.hasItem(str)
                                                        && this.activity.audioCacheService.getItem(str).isCached()
                                                        && !(cacheEnabled && this.activity.isTrackCached(str))) {
                                                this.activity.audioCacheService.setFinished(str, false);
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
        // The result is checked only for a run that was not cancelled.
        if (!isCancelled()) {
        	  if (blnA.booleanValue()) {
                // notifyDataSetChanged makes the list rebind its rows so the new cache states
                // show; with no adapter the redraw is skipped.
                BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (baseAdapter != null)
                    baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
