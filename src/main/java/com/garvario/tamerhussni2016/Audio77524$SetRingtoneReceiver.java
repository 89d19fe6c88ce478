/*
 * Receives the ringtone service's result broadcasts, registered by the activity in onStart;
 * onReceive compares the action with the set and error action names and changes nothing in the
 * activity.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77524$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio77524	activity;

	/**
	 * Constructor.
	 * 
	 * @param anActivity
	 */
	public Audio77524$SetRingtoneReceiver(Audio77524 anActivity) {
		activity = anActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (!"com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
			"com.garvario.tamerhussni2016.SetRingtoneService.ERROR"
					.equals(action);
		}
	}

}
