package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to AudioCacheService and points it at this app's cache file.
 */
final class CacheServiceConnection7 implements ServiceConnection
{
    final Audio77583 activity;

    CacheServiceConnection7( Audio77583 activity )
    {   this.activity = activity;
    }

    @Override
    public final void onServiceConnected( ComponentName className, IBinder service)
    {   activity.audioCacheService    = (AudioCacheService)( (ServiceBinder)service ).getService();
        // Set before switchCache and the cache-sync start below.
        activity.bound = true;

        // Switch to a cache with our app name
        activity.audioCacheService.switchCache( "Audio77583_cache.dat" );
        activity.startCacheSync();
    }

    @Override
    public final void onServiceDisconnected( ComponentName className )
    {   activity.bound = false;

        // On an unexpected disconnect the cache store reference is dropped.
        activity.trackInfoCallback = null;
    }
}
