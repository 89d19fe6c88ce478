package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for SetRingtoneService results; both outcomes are received but not acted on.
 */
class SetRingtoneReceiver extends BroadcastReceiver {
  final Audio77520 activity;

  public SetRingtoneReceiver(Audio77520 activity) {
    this.activity = activity;
  }

  @Override
	public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
      // The ringtone was set; nothing else to do.
    } else if ("com.garvario.tamerhussni2016.SetRingtoneService.ERROR".equals(action)) {
      // Setting the ringtone failed; nothing else to do.
    }
  }
}
