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
	protected Object doInBackground(Object aobj[])
	{
		boolean flag;
		boolean flag1;
		boolean flag2;

		// Without a playlist or cache service nothing is checked and false is returned.
		if (activity.listPlaylist != null && activity.cacheService != null)
		{
			flag = com.garvario.tamerhussni2016.AppSettings.isCachingEnabled();
			flag1 = com.garvario.tamerhussni2016.AppSettings.isCacheQueueEnabled();
			flag2 = false;

			if (activity.audioService != null)
			{
				// The current item counts only when the service plays this same playlist;
				// otherwise an empty item matches nothing.
				boolean flag3 = activity.listPlaylist.matches(activity.audioService.getPlaylist());
				AudioItem audioitem;
				int j;
				int k;
				boolean flag5;

				if (flag3)
				{
					audioitem = activity.audioService.getCurrentItem();
				}
				else
				{
					audioitem = AudioItem.empty();
				}
				j = activity.listPlaylist.size();
				k = 0;

				// Cancellation is checked per item, so a long playlist stops early with partial
				// results.
				while (k < j)
				{
					if (isCancelled())
					{
						break;
					}
					AudioItem audioitem1 = activity.listPlaylist.getItem(k);

					if (audioitem1 != null)
					{
						String s = audioitem1.getUrl();
						flag5 = audioitem1.isSameAs(audioitem);

						if (activity.cacheService.hasItem(s))
						{
							CacheItem cacheitem = activity.cacheService.getItem(s);

							if (cacheitem.isCached())
							{
								boolean flag6;
								// With verification off, every cached entry is marked uncached.
								if (flag)
								{
									flag6 = activity.isCached(s);
								}
								else
								{
									flag6 = false;
								}

								if (!flag6)
								{
									activity.cacheService.setFinished(s, false);
									flag2 = true;
								}
							}

							CacheState cachestate = cacheitem.getState();
							// Queued items resume only for cacheable remote sources.
							if (flag1 && cachestate == CacheState.QUEUED)
							{
								if (audioitem1.isCacheable() && !audioitem1.getSource().isLocal())
								{
									activity.cacheService.downloadFile(audioitem1.getUrl(), false, false);
								}
							}
							else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag5))
							{
								activity.cacheService.setStatus(s, CacheState.STOPPED);
								flag2 = true;
							}
						}

						// The current item's state is rewritten to match the live player on every
						// pass.
						if (flag3)
						{
							if (flag5)
							{
								if (activity.audioService.isPlaying())
								{
									if (activity.audioService.isStreaming())
									{
										activity.cacheService.setStatus(s, CacheState.STREAMING);
										flag2 = true;
									}
									else
									{
										activity.cacheService.setStatus(s, CacheState.PLAYING);
										flag2 = true;
									}
								}
								else if (activity.audioService.isPaused())
								{
									activity.cacheService.setStatus(s, CacheState.PAUSED);
									flag2 = true;
								}
							}
						}
					}

					k++;
				}
			}
			else
			{
				// Without a playback service only the cached flags are checked; playback states
				// are left unchanged.
				int i = activity.listPlaylist.size();
				int l = 0;

				while (l < i)
				{
					if (isCancelled())
					{
						break;
					}

					AudioItem audioitem2 = activity.listPlaylist.getItem(l);

					if (audioitem2 != null)
					{
						String s1 = audioitem2.getUrl();
						if (activity.cacheService.hasItem(s1))
						{
							boolean flag7;

							if (activity.cacheService.getItem(s1).isCached())
							{
								if (flag)
								{
									flag7 = activity.isCached(s1);
								}
								else
								{
									flag7 = false;
								}
								if (!flag7)
								{
									activity.cacheService.setFinished(s1, false);
									flag2 = true;
								}
							}
						}
					}

					l++;
				}
			}
		}
		else
		{
			if (activity.listPlaylist != null)
			{
			}

			flag2 = false;
		}

		// The result is true only if some state changed, which triggers a single list refresh.
		return new Boolean(flag2);
	}

	@Override
	protected void onPostExecute(Object obj)
	{
		Boolean boolean1 = (Boolean) obj;

		// A cancelled task never touches the adapter.
		if (!isCancelled() && boolean1.booleanValue())
		{
			BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();
			if (baseadapter != null)
			{
				baseadapter.notifyDataSetChanged();
			}
		}
	}

	Audio77520 activity;
}
