/*
 * Takes the cache service binding for Audio77576: on connect it stores the service, sets
 * playerActive and starts a cache sync; on disconnect it clears that flag and metadataTask.
 */
package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
	
	final Audio77576 activity;
	
	CacheServiceConnection6(Audio77576 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.playerActive = true;
		
		// set filename for cache persistence file
		activity.audioCacheService.switchCache("Audio77576_cache.dat");
		activity.startCacheSync();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {

		activity.playerActive = false;
		activity.metadataTask = null;
	}
	
}
