/*
 * Connects Audio77519 to AudioCacheService. On connect it stores the service, sets the flag,
 * selects the activity's cache file and starts a sync; on disconnect it clears the flag and the
 * pending task.
 */
package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection
{
	CacheServiceConnection2(Audio77519 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder)
	{
		this.activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
		this.activity.didPowerControlPlaylist = true;
		// switchCache runs before startCacheSync, so the sync started next works on this
		// activity's own cache file.
		this.activity.cacheService.switchCache("Audio77519_cache.dat");
		this.activity.startCacheSync();
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName)
	{
		this.activity.didPowerControlPlaylist = false;
		this.activity.pendingTask = null;
	}

	final Audio77519 activity;
}
