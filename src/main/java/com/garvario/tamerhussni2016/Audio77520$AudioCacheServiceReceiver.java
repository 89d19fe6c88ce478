/*
 * Receives audio cache broadcasts and does nothing with them; Audio77520.onStart sets activity
 * directly after construction.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AudioCacheServiceReceiver extends BroadcastReceiver {
  Audio77520 activity;

  @Override
	public void onReceive(Context context, Intent intent) {
    // Cache broadcasts need no handling here.
  }
}
