package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio77586 to AudioCacheService and points it at this app's cache file.
 */
final class CacheServiceConnectionLite2 implements ServiceConnection
{
    final Audio77586 activity;

    CacheServiceConnectionLite2( Audio77586 activity )
    {   super();
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected( ComponentName className, IBinder service )
    {   activity.cacheService    = (AudioCacheService)( (ServiceBinder)service ).getService();
        // Set before switchCache and the cache-sync start below.
        activity.cacheBound = true;

        // Switch to a cache with our app name
        activity.cacheService.switchCache( "Audio77586_cache.dat" );
        activity.startCacheSync();
    }

    @Override
    public final void onServiceDisconnected( ComponentName className )
    {   activity.cacheBound = false;

        // On an unexpected disconnect the cache store reference is dropped.
        activity.pendingRequest = null;
    }
}
