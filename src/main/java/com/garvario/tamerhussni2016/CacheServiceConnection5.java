package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and loads saved cache state from a fixed file name as soon as it
 * connects.
 */
final class CacheServiceConnection5
    implements ServiceConnection
{

    final Audio77575 audio;

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.loadCache("Audio77575_cache.dat");
        Audio77575.access$4600();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.cacheServiceBound = false;
        Audio77575.access$7400(audio);
        Audio77575.access$4600();
    }

    CacheServiceConnection5(Audio77575 audio1)
    {
        audio = audio1;
    }
}
