/*
 * Broadcast receiver for the cache service's events; it reads its linked activity and takes no
 * further action.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77576$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio77576 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio77576 activity = this.activity;
	}
	
}
