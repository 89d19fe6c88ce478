package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the activity beside its other receivers; onReceive does nothing.
 */
public class Audio77583$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio77583 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here
	}
}
