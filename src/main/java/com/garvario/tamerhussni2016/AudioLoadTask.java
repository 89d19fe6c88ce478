/*
 * For each playlist row, this clears the finished flag of a cached entry whose file check fails
 * and hands QUEUED remote files to the downloader again. It also aligns PLAYING, STREAMING and
 * PAUSED with the playback service. It uses the screen's list and services from the worker thread
 * and returns whether anything changed. The UI-thread step refreshes the adapter only then.
 */
package com.garvario.tamerhussni2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that reconciles Audio77520's playlist cache states; activity must be set before
 * execute.
 */
final class AudioLoadTask extends AsyncTask
{
	AudioLoadTask()
	{
	}

	// Brings the cache states of the playlist items in line with the files and the current playback
	@Override
	protected Object doInBackground(Object params[])
	{
		boolean cachingEnabled;
		boolean queueEnabled;
		boolean changed;

		if (activity.listPlaylist != null && activity.cacheService != null)
		{
			cachingEnabled = com.garvario.tamerhussni2016.AppSettings.isCachingEnabled();
			queueEnabled = com.garvario.tamerhussni2016.AppSettings.isCacheQueueEnabled();
			changed = false;

			if (activity.audioService != null)
			{
				// Only when the service plays this same playlist does its current item count.
				// Otherwise empty() is used, which isSameAs never matches, so no row is current.
				boolean samePlaylist = activity.listPlaylist.matches(activity.audioService.getPlaylist());
				AudioItem currentItem;
				int count;
				int i;
				boolean isCurrent;

				if (samePlaylist)
				{
					currentItem = activity.audioService.getCurrentItem();
				}
				else
				{
					currentItem = AudioItem.empty();
				}
				count = activity.listPlaylist.size();
				i = 0;

				while (i < count)
				{
					// Cancelling stops the scan between rows; rows already changed keep their new
					// state.
					if (isCancelled())
					{
						break;
					}
					AudioItem item = activity.listPlaylist.getItem(i);

					if (item != null)
					{
						String key = item.getUrl();
						isCurrent = item.isSameAs(currentItem);

						if (activity.cacheService.hasItem(key))
						{
							CacheItem cacheItem = activity.cacheService.getItem(key);

							if (cacheItem.isCached())
							{
								boolean mustKeep;
								// With caching on, an entry stays finished only if the screen's
								// check passes; with it off, every finished entry is cleared.
								if (cachingEnabled)
								{
									mustKeep = activity.isCached(key);
								}
								else
								{
									mustKeep = false;
								}

								if (!mustKeep)
								{
									activity.cacheService.setFinished(key, false);
									changed = true;
								}
							}

							CacheState state = cacheItem.getState();
							if (queueEnabled && state == CacheState.QUEUED)
							{
								// Handing a file back to the downloader does not set changed, so
								// on its own it triggers no list refresh.
								if (item.isCacheable() && !item.getSource().isLocal())
								{
									activity.cacheService.downloadFile(item.getUrl(), false, false);
								}
							}
							else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
							{
								// A row still marked as playing or streaming that is not the
								// service's current track is reset. That includes any row when the
								// service plays another playlist.
								activity.cacheService.setStatus(key, CacheState.STOPPED);
								changed = true;
							}
						}

						if (samePlaylist)
						{
							// The current row takes the service's state: STREAMING or PLAYING
							// while playing, PAUSED while paused, and otherwise whatever the
							// checks above left. Every set counts as a change even if the state
							// was unchanged, so a playing track refreshes the list on every run.
							if (isCurrent)
							{
								if (activity.audioService.isPlaying())
								{
									if (activity.audioService.isStreaming())
									{
										activity.cacheService.setStatus(key, CacheState.STREAMING);
										changed = true;
									}
									else
									{
										activity.cacheService.setStatus(key, CacheState.PLAYING);
										changed = true;
									}
								}
								else if (activity.audioService.isPaused())
								{
									activity.cacheService.setStatus(key, CacheState.PAUSED);
									changed = true;
								}
							}
						}
					}

					i++;
				}
			}
			else
			{
				// No playback service is bound, so states are left alone and only the finished
				// flags are checked.
				int count = activity.listPlaylist.size();
				int i = 0;

				while (i < count)
				{
					if (isCancelled())
					{
						break;
					}

					AudioItem item = activity.listPlaylist.getItem(i);

					if (item != null)
					{
						String key = item.getUrl();
						if (activity.cacheService.hasItem(key))
						{
							boolean mustKeep;

							if (activity.cacheService.getItem(key).isCached())
							{
								if (cachingEnabled)
								{
									mustKeep = activity.isCached(key);
								}
								else
								{
									mustKeep = false;
								}
								if (!mustKeep)
								{
									activity.cacheService.setFinished(key, false);
									changed = true;
								}
							}
						}
					}

					i++;
				}
			}
		}
		else
		{
			changed = false;
		}

		return new Boolean(changed);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		Boolean changed = (Boolean) result;

		// Only a run that changed some row redraws the list, and it does so on the UI thread.
		if (!isCancelled() && changed.booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The list, both services, the isCached check and the adapter are all reached through this
	 * field, from both the worker and the UI thread.
	 */
	Audio77520 activity;
}
