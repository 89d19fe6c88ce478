/*
 * Holds the Audio77522 activity, which onStart assigns before registering this receiver for the
 * cache-service actions; onReceive only copies that field into a local.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Broadcast receiver for audio cache operations.
public class Audio77522$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio77522 activity;

    @Override
    public void onReceive(Context context, Intent intent) {

        Audio77522 currentActivity = activity;
    }
}
