/*
 * Receives the audio cache service broadcasts that the activity registers in onStart; each receipt
 * only queries the static cache-logging flag and leaves the activity unchanged.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77524$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity that created this Receiver.
	 */
	Audio77524	activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio77524.cacheLoggingEnabled();
	}
}
