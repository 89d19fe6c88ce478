/*
 * The activity registers this receiver in onStart for the RINGTONE_SET and ERROR actions of
 * SetRingtoneService and unregisters it in onStop. Both branches in onReceive are empty, so
 * neither action changes the activity.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Broadcast receiver for ringtone operations.
public class Audio77522$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * Set once by the constructor.
     */
    final Audio77522 activity;

    public Audio77522$SetRingtoneReceiver(Audio77522 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.garvario.tamerhussni2016.SetRingtoneService.ERROR".equals(action)) {

        }
    }
}
