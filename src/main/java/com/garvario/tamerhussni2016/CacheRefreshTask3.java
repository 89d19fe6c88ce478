/*
 * Runs off the UI thread to bring each playlist item's cache entry in line with the current
 * settings and with playback. Cached entries that fail the keep check are marked unfinished,
 * queued entries are sent to the downloader again when the queue setting is on, and a playing,
 * streaming or paused status is moved onto the item the playback service is on. doInBackground
 * reads the audio field without a null check, so it must be assigned before the task executes. The
 * boolean it returns tells onPostExecute whether to refresh the list adapter on the UI thread.
 */
package com.garvario.tamerhussni2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask
{

    /**
     * Activity whose playlist, cache service, playback service and list adapter are read; the
     * constructor leaves it null, so whoever creates the task must set it.
     */
    Audio77524 audio;

    CacheRefreshTask3()
    {
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        // Becomes true after any setFinished or setStatus call and is the task's result; it stays
        // false when nothing was touched.
        boolean changed;
label0:
        {
label1:
            {
                changed = false;
                // With no playlist or no cache service, nothing is checked and the task returns
                // false.
                if(audio.playlist == null || audio.audioCacheService == null)
                {
                    break label1;
                }
                // Both settings are read once per run, so a change made while the loop runs only
                // takes effect on the next run.
                boolean cachingEnabled = AppSettings.isCachingEnabled();
                boolean queueEnabled = AppSettings.isCacheQueueEnabled();
                // With a playback service bound, cache and playback states are both reconciled;
                // without one, only the keep check in the second loop runs.
                if(audio.audioService != null)
                {
                    boolean isPlaylistPlaying = audio.playlist.matches(audio.audioService.getPlaylist());
                    AudioItem currentItem = isPlaylistPlaying ? audio.audioService.getCurrentItem() : AudioItem.empty();
                    int numItems = audio.playlist.size();
                    int i = 0;
                    do
                    {
                        // Cancellation stops the loop between items; changes already made stay and
                        // still count toward the result.
                        if(i >= numItems || isCancelled())
                            break;
                        AudioItem item = audio.playlist.getItem(i);
                        if(item != null)
                        {
                            // The item's URL is the key for every cache-service call below.
                            String filename = item.getUrl();
                            CacheItem cacheItem;
                            boolean isCurrentItem;
                            CacheState state;
                            boolean mustKeep;
                            if(item.isSameAs(currentItem))
                                isCurrentItem = true;
                            else
                                isCurrentItem = false;
                            if(audio.audioCacheService.hasItem(filename))
                            {
                                cacheItem = audio.audioCacheService.getItem(filename);
                                // Only entries already marked cached go through the keep check;
                                // with caching disabled every such entry is marked unfinished.
                                if(cacheItem.isCached())
                                {
                                    // Cached entries are cleared unless caching is enabled and the
                                    // file passes the keep check.
                                    if(cachingEnabled && Audio77524.isCached(audio, filename))
                                        mustKeep = true;
                                    else
                                        mustKeep = false;
                                    if(!mustKeep)
                                    {
                                        audio.audioCacheService.setFinished(filename, false);
                                        changed = true;
                                    }
                                }
                                state = cacheItem.getState();
                                // With the download queue enabled, queued remote items are handed
                                // to the downloader again.
                                if(queueEnabled && state == CacheState.QUEUED)
                                {
                                    // Local-source or non-cacheable items are never sent to the
                                    // downloader, even when queued.
                                    if(item.isCacheable() && !item.getSource().isLocal())
                                    {
                                        audio.audioCacheService.downloadFile(item.getUrl(), false, false);
                                    }
                                } else
                                if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isPlaylistPlaying || !isCurrentItem))
                                {
                                    audio.audioCacheService.setStatus(filename, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // While the service plays, the current item is set to STREAMING or
                            // PLAYING; while it is paused, to PAUSED; in any other state its cache
                            // status is left alone.
                            if(isPlaylistPlaying && isCurrentItem)
                                if(audio.audioService.isPlaying())
                                {
                                    if(audio.audioService.isStreaming())
                                    {
                                        audio.audioCacheService.setStatus(filename, CacheState.STREAMING);
                                        changed = true;
                                    } else
                                    {
                                        audio.audioCacheService.setStatus(filename, CacheState.PLAYING);
                                        changed = true;
                                    }
                                } else
                                if(audio.audioService.isPaused())
                                {
                                    audio.audioCacheService.setStatus(filename, CacheState.PAUSED);
                                    changed = true;
                                }
                        }
                        i++;
                    } while(true);
                    // Jumps past the fallback loop straight to the return.
                    break label0;
                }
                // Fallback when no playback service is bound: the same keep check runs, but no
                // playback status is set.
                int numItems = audio.playlist.size();
                int i = 0;
                do
                {
                    if(i >= numItems || isCancelled())
                        break;
                    AudioItem item = audio.playlist.getItem(i);
                    if(item != null)
                    {
                        String filename = item.getUrl();
                        if(audio.audioCacheService.hasItem(filename) && audio.audioCacheService.getItem(filename).isCached())
                        {
                            boolean mustKeep;
                            if(cachingEnabled && Audio77524.isCached(audio, filename))
                                mustKeep = true;
                            else
                                mustKeep = false;
                            if(!mustKeep)
                            {
                                audio.audioCacheService.setFinished(filename, false);
                                changed = true;
                            }
                        }
                    }
                    i++;
                } while(true);
                break label0;
            }
        }
        // The boxed flag is what onPostExecute receives on the UI thread.
        return new Boolean(changed);
    }

    /**
     * Left empty, so a cancelled run never refreshes the adapter.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        boolean notifyDataSetChanged = ((Boolean)obj).booleanValue();
        // The adapter is refreshed only if something changed and the task was not cancelled; a
        // missing adapter is skipped.
        if(!isCancelled() && notifyDataSetChanged)
        {
            BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
