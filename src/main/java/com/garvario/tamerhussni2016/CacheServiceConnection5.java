/*
 * Connects the activity to the cache service. On connect it stores the service, marks it
 * registered, switches the service to the activity's cache file and then starts the cache sync; on
 * disconnect it clears the flag and the pending task.
 */
package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5
    implements ServiceConnection
{

    final Audio77521 audio;

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.serviceRegistered = true;
        // The cache file is switched before the sync starts, so the sync works on this activity's
        // cache.
        audio.audioCacheService.switchCache("Audio77521_cache.dat");
        audio.startCacheSync();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.serviceRegistered = false;
        Audio77521.clearPendingTask(audio);
    }

    CacheServiceConnection5(Audio77521 audio)
    {
        this.audio = audio;
    }
}
