/*
 * Connects Audio77520 to AudioCacheService. On connect it stores the service, enables caching,
 * selects the activity's cache file and starts a sync; on disconnect it disables caching and drops
 * the pending playback.
 */
package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionLite implements ServiceConnection
{
	CacheServiceConnectionLite(Audio77520 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder)
	{
		this.activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
		this.activity.cacheEnabled = true;
		// The cache file is switched before startCacheSync, so the sync reads this activity's
		// cache entries.
		this.activity.cacheService.switchCache("Audio77520_cache.dat");
		this.activity.startCacheSync();
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName)
	{
		this.activity.cacheEnabled = false;
		this.activity.pendingPlayback = null;
	}

	final Audio77520 activity;
}
