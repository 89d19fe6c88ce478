/*
 * Receives the ringtone service's result broadcasts for the activity, which registers it for the
 * RINGTONE_SET and ERROR actions in onStart and unregisters it in onStop; the action is read and
 * compared, and no activity state is changed.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the ringtone service
 */
public class Audio77590$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio77590 activity;

	public Audio77590$SetRingtoneReceiver(Audio77590 activity) {
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.garvario.tamerhussni2016.SetRingtoneService.ERROR".equals(action);
		}
	}
}
