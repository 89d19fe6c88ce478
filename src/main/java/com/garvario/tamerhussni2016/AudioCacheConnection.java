/*
 * Hands the bound cache service to the audio screen. On connect it stores the service, marks the
 * cache available, selects the cache file and starts syncing; on disconnect it clears the flag and
 * the info loader.
 */
package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection implements ServiceConnection {
    final Audio77592 audioScreen;

    AudioCacheConnection(Audio77592 audioScreen) {
        this.audioScreen = audioScreen;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audioScreen.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audioScreen.cacheAvailable = true;
        // The cache file is selected before startCacheSync is called, so syncing begins against
        // this file.
        audioScreen.cacheService.switchCache("Audio77592_cache.dat");
        audioScreen.startCacheSync();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audioScreen.cacheAvailable = false;
        audioScreen.infoLoader = null;
    }
}
