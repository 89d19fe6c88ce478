/*
 * Broadcast receiver registered in onStart for the cache service's broadcasts; each broadcast only
 * runs the static isCacheRefreshEnabled check.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77521$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio77521 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Audio77521.isCacheRefreshEnabled();
	}
}
