/*
 * Links the cache service to the activity: connecting stores the service, marks it bound, selects
 * this activity's cache file and starts syncing, while disconnecting clears the bound flag and the
 * playlist task.
 */
package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
	final Audio77518 activity;

	CacheServiceConnection(Audio77518 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		activity.cacheServiceBound = true;
		// Selected before startCacheSync, so the sync starts only after the cache file is chosen.
		activity.cacheService.switchCache("Audio77518_cache.dat");
		activity.startCacheSync();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		activity.cacheServiceBound = false;
		activity.playlistTask = null;
	}
}
