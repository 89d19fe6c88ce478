/*
 * Stores the bound cache service on the activity, marks it bound, switches it to this activity's
 * cache file and then starts the sync; on disconnect it clears the flag and calls
 * clearPlaylistTask.
 */
package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22 implements ServiceConnection {
	final Audio77524 activity;

	CacheServiceConnection22(Audio77524 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName componentName,
			IBinder iBinder) {
		this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder)
				.getService();
		this.activity.cacheServiceBound = true;
		// Switching comes first, so the file is selected when the sync starts.
		this.activity.audioCacheService.switchCache("Audio77524_cache.dat");
		this.activity.startCacheSync();
	}

	public final void onServiceDisconnected(ComponentName componentName) {
		this.activity.cacheServiceBound = false;
		Audio77524.clearPlaylistTask(this.activity);
	}
}
