/*
 * Broadcast receiver that the activity registers in onStart for the two ringtone-service result
 * actions and unregisters in onStop; it holds the activity given to its constructor.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77586$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio77586 activity;

    public Audio77586$SetRingtoneReceiver(Audio77586 audio77586) {
        this.activity = audio77586;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.garvario.tamerhussni2016.SetRingtoneService.ERROR".equals(action);
        }
    }
}
