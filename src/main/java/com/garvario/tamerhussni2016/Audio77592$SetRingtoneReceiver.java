/*
 * Registered in onStart for the set-ringtone service's success and error broadcasts; it tells the
 * two actions apart but takes no action on either, so neither result changes the screen.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the set-ringtone service.
 */
public class Audio77592$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio77592 activity;

    public Audio77592$SetRingtoneReceiver(Audio77592 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
    	if ("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.garvario.tamerhussni2016.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
