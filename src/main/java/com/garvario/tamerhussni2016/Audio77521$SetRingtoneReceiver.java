/*
 * Receiver the activity registers for the ringtone service's RINGTONE_SET and ERROR broadcasts.
 * Its handler only compares the action with those two names and changes nothing on the screen.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77521$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio77521 activity;

	public Audio77521$SetRingtoneReceiver(Audio77521 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!"com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.garvario.tamerhussni2016.SetRingtoneService.ERROR".equals(action);
		}
	}
}
