/*
 * Checks the cache service's entry for each playlist track on a background thread and redraws the
 * list only if something changed. doInBackground walks the activity's playlist and clears the
 * finished flag on downloaded entries whose file check fails or when caching is off. It starts
 * queued downloads and matches playing, streaming and paused states to the audio service.
 * onPostExecute then calls notifyDataSetChanged once. The activity field is read without a null
 * check, so it has to be assigned before execute.
 */
package com.garvario.tamerhussni2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask<Object,Boolean,Object>
{
    Audio77583 activity;

    @Override
    protected final Object doInBackground( Object[] params )
    {
        // Set whenever any cache entry is written, so many changes in one run still cause a single
        // list refresh.
        boolean viewUpdate = false;

        if ( ( activity.playlist != null ) && ( activity.audioCacheService != null ) )
        {   boolean cachingEnabled = AppSettings.isCachingEnabled();
            boolean queueEnabled = AppSettings.isCacheQueueEnabled();

            // Without an audio service there is no current item to compare, so the else branch
            // below only runs the downloaded-file check.
            if ( activity.audioService != null )
            {   boolean playlistPlaying = activity.playlist.matches( activity.audioService.getPlaylist() );
                AudioItem currItem;

                if ( playlistPlaying )
                    currItem = activity.audioService.getCurrentItem();
                else
                    currItem = AudioItem.empty();

                int numItems = activity.playlist.size();

                // Checking isCancelled on every item lets a cancel stop the walk between items;
                // entries already written stay written.
                for ( int i = 0; ( i < numItems ) && ( ! isCancelled() ); i ++ )
                {   AudioItem item = activity.playlist.getItem( i );

                    if ( item != null )
                    {   final String   uid = item.getUrl();
                        final boolean playing = item.isSameAs( currItem );

                        if ( activity.audioCacheService.hasItem( uid ) )
                        {   CacheItem cacheItem = activity.audioCacheService.getItem( uid );

                            // The cached flag is cleared only for downloaded entries, when the
                            // caching setting is off or the cached file check fails.
                            if ( cacheItem.isCached() )    // Don't sync if not downloaded
                                if ( ( ! cachingEnabled ) || ( ! activity.isCachedFile( uid ) ) )
                                {   activity.audioCacheService.setFinished( uid, false );
                                    viewUpdate = true;
                                }

                            CacheState cacheState = cacheItem.getState();

                            // Queued entries start downloading only when the queue setting is on
                            // and the item is cacheable and not local. Otherwise an entry left in
                            // PLAYING or STREAMING that is not the current item of the playing
                            // playlist is reset to STOPPED.
                            if ( queueEnabled && ( cacheState == CacheState.QUEUED ) )
                            {   if ( item.isCacheable() )
                                    if ( ! item.getSource().isLocal() )
                                        activity.audioCacheService.downloadFile( item.getUrl(), false, false );
                            }
                            else
                                if ( ( cacheState == CacheState.PLAYING ) || ( cacheState == CacheState.STREAMING ) )
                                    if ( ( ! playlistPlaying ) || ( ! playing ) )
                                    {   activity.audioCacheService.setStatus( uid, CacheState.STOPPED );
                                        viewUpdate = true;
                                    }
                        }

                        // Mirror the service's state onto the current item.
                        if ( playlistPlaying && playing )
                            if ( activity.audioService.isPlaying() )
                                if ( activity.audioService.isStreaming() )
                                {
                                    // Reached only for the current item of the playing playlist
                                    // while the service plays. The state is rewritten on every
                                    // run, so during playback viewUpdate is always true and the
                                    // list redraws each time.
                                    activity.audioCacheService.setStatus( uid, CacheState.STREAMING );
                                    viewUpdate = true;
                                }
                                else
                                {   activity.audioCacheService.setStatus( uid, CacheState.PLAYING );
                                    viewUpdate = true;
                                }
                            else
                                if ( activity.audioService.isPaused() )
                                {   activity.audioCacheService.setStatus( uid, CacheState.PAUSED );
                                    // This else pairs with isPlaying, so PAUSED is written only
                                    // when the service is not playing; a service that neither
                                    // plays nor is paused leaves the entry as it was.
                                    viewUpdate = true;
                                }
                    } // end if
                } // end for
            } // end if audioService != null
            else
            {   int numItems = activity.playlist.size();

                // Same cancel-aware walk, but with no service to compare against, only downloaded
                // entries that fail the file check are reset.
                for ( int i = 0; ( i < numItems ) && ( ! isCancelled() ); i ++ )
                {   AudioItem item = activity.playlist.getItem( i );

                    if ( item != null )
                    {   final String uid = item.getUrl();

                        if ( activity.audioCacheService.hasItem( uid ) )
                        {   CacheItem cacheItem = activity.audioCacheService.getItem( uid );

                            if ( cacheItem.isCached() )    // Don't sync if not downloaded
                                if ( ( ! cachingEnabled ) || ( ! activity.isCachedFile( uid ) ) )
                                {   activity.audioCacheService.setFinished( uid, false );
                                    viewUpdate = true;
                                }
                        }
                    } // end if
                } // end for
            } // end else
        } // end if playlist and cache exist

        // Boxed because the task's result type is Object; onPostExecute casts it back to Boolean.
        return new Boolean( viewUpdate );
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute( Object viewUpdate )
    {
        // onPostExecute runs on the UI thread, where the adapter may be told to redraw; a run that
        // wrote nothing leaves the list alone.
        if ( ! isCancelled() )
        {   if ( ( (Boolean)viewUpdate ).booleanValue() )
            {   BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

                if ( adapter != null )
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
