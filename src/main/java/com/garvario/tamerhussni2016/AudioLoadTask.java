package com.garvario.tamerhussni2016;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that brings the cache states of Audio77520's playlist items in line with the
 * cached files and the current playback; activity must be set before execute.
 */
final class AudioLoadTask extends AsyncTask
{
	AudioLoadTask()
	{
	}

	// Returns true only if some state changed, which triggers a single list refresh.
	@Override
	protected Object doInBackground(Object params[])
	{
		boolean changed = false;

		// Without a playlist or cache service nothing is checked and false is returned.
		if (activity.listPlaylist != null && activity.cacheService != null)
		{
			boolean verifyCached = AppSettings.isCachingEnabled();
			boolean resumeQueued = AppSettings.isCacheQueueEnabled();
			AudioService audioService = activity.audioService;
			// The current item counts only when the service plays this same playlist; otherwise an
			// empty item matches nothing.
			boolean samePlaylist = audioService != null && activity.listPlaylist.matches(audioService.getPlaylist());
			AudioItem currentItem = samePlaylist ? audioService.getCurrentItem() : AudioItem.empty();
			int count = activity.listPlaylist.size();

			// Cancellation is checked per item, so a long playlist stops early with partial results.
			for (int i = 0; i < count && !isCancelled(); i++)
			{
				AudioItem item = activity.listPlaylist.getItem(i);
				if (item == null)
				{
					continue;
				}
				String key = item.getUrl();
				boolean isCurrent = item.isSameAs(currentItem);

				if (activity.cacheService.hasItem(key))
				{
					CacheItem cacheItem = activity.cacheService.getItem(key);

					// With verification off, every cached entry is marked uncached.
					if (cacheItem.isCached() && !(verifyCached && activity.isCached(key)))
					{
						activity.cacheService.setFinished(key, false);
						changed = true;
					}

					// Without a playback service only the cached flags are checked.
					if (audioService != null)
					{
						CacheState state = cacheItem.getState();
						// Queued items resume only for cacheable remote sources.
						if (resumeQueued && state == CacheState.QUEUED)
						{
							if (item.isCacheable() && !item.getSource().isLocal())
							{
								activity.cacheService.downloadFile(key, false, false);
							}
						}
						else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
						{
							activity.cacheService.setStatus(key, CacheState.STOPPED);
							changed = true;
						}
					}
				}

				// The current item's state is rewritten to match the live player on every pass.
				if (samePlaylist && isCurrent)
				{
					if (audioService.isPlaying())
					{
						activity.cacheService.setStatus(key, audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
						changed = true;
					}
					else if (audioService.isPaused())
					{
						activity.cacheService.setStatus(key, CacheState.PAUSED);
						changed = true;
					}
				}
			}
		}

		return Boolean.valueOf(changed);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// A cancelled task never touches the adapter.
		if (!isCancelled() && ((Boolean) result).booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}

	Audio77520 activity;
}
