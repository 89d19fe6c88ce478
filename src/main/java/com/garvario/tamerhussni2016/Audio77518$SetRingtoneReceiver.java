package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77518$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio77518 audioActivity;
    
    /**
     * Keeps the activity that registered it.
     */
    public Audio77518$SetRingtoneReceiver(Audio77518 audioActivity_)
    {
    	super();
    	audioActivity = audioActivity_;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
		String action = intent.getAction();
    	if ("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET".equals(action))
    	{
    	}
		else if ("com.garvario.tamerhussni2016.SetRingtoneService.ERROR".equals(action))
		{
		}
    }
}
