/*
 * Receives the ringtone service's success and error broadcasts for the activity; both actions are
 * matched, but neither changes any state.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77576$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Activity that built and registered this receiver in onStart.
	 */
	final Audio77576 activity;

	public Audio77576$SetRingtoneReceiver(Audio77576 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Neither result needs any handling here.
		String action = intent.getAction();
		if ("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.garvario.tamerhussni2016.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
