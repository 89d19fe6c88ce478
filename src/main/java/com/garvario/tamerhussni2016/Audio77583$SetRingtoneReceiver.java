/*
 * Listens for the ringtone service's success and error broadcasts for the activity and takes no
 * action on either. The activity registers it in onStart and unregisters it in onStop, together
 * with its other receivers.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77583$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio77583 activity;
	
	public Audio77583$SetRingtoneReceiver(Audio77583 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any action other than the two matched below is ignored too.
		String action = intent.getAction();

		// --------------------------------------------------------------
		// Ringtone was set with result
		// --------------------------------------------------------------
		if ("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
			// Results are not shown

			// --------------------------------------------------------------
			// An error happened
			// --------------------------------------------------------------
		} else if ("com.garvario.tamerhussni2016.SetRingtoneService.ERROR"
				.equals(action)) {
			// Errors are not shown
		}
	}
}
