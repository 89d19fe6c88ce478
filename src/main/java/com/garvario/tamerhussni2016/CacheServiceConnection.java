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
		// The persisted cache state is loaded as soon as the service binds, from a file named
		// after this activity.
		activity.cacheService.load("Audio77518_cache.dat");
		Audio77518.access$4600();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		activity.cacheServiceBound = false;
		Audio77518.access$7400(activity);
		Audio77518.access$4600();
	}
}
