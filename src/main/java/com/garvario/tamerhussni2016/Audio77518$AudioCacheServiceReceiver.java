/*
 * Receives the cache service's broadcasts for the activity, which sets audioActivity itself right
 * after construction.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77518$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio77518 audioActivity;

    @Override
	public void onReceive(Context context, Intent intent)
    {
    }
}
