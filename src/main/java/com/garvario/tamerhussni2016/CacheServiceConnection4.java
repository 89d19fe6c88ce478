package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    final Audio77523 activity;

    CacheServiceConnection4(Audio77523 audio77523) {
        this.activity = audio77523;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.activity.cacheServiceBound = true;
        // The cache is loaded from a file named after this activity class, so each activity keeps
        // its own cache file.
        this.activity.audioCacheService.load("Audio77523_cache.dat");
       Audio77523.getPendingMode();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
       this.activity.cacheServiceBound = false;
       // The cache state is cleared on disconnect, not only the bound flag.
       Audio77523.clearCacheState(this.activity);
     Audio77523.getPendingMode();
    }
}
