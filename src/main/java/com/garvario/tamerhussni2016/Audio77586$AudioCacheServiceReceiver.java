/*
 * Broadcast receiver registered in onStart for cache-service broadcasts; onStart assigns its
 * activity field after constructing it.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77586$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio77586 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
