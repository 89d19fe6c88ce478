/*
 * Receives cache service broadcasts for the activity; the activity field is assigned directly by
 * the activity after construction, since there is no constructor that takes it.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77590$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio77590 activity;

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
