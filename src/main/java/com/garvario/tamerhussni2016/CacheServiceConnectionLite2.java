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
        // Set before switchCache so refreshState sees the connected cache service.
        activity.servicePending = true;

        // Switch to a cache with our app name
        activity.cacheService.switchCache( "Audio77586_cache.dat" );

        activity.refreshState();
    }

    @Override
    public final void onServiceDisconnected( ComponentName className )
    {   activity.servicePending = false;

        // On an unexpected disconnect the cache service is hard-stopped and the UI state
        // refreshed.
        activity.hardStopCacheService();
        activity.refreshState();
    }
}
