/*
 * Connects Audio77522 to the cache service. On connect it stores the service, sets
 * serviceStarting, switches to this activity's cache file and starts the sync; on disconnect it
 * clears serviceStarting and pendingRequest.
 */
package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    final Audio77522 activity;

    CacheServiceConnection4(Audio77522 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.activity.serviceStarting = true;
        // Done before startCacheSync so the sync starts with this file selected.
        this.activity.audioCacheService.switchCache("Audio77522_cache.dat");
        this.activity.startCacheSync();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
       this.activity.serviceStarting = false;
       this.activity.pendingRequest = null;
    }
}
