package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service; they are currently ignored.
 */
public class Audio77592$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * onReceive is empty, so broadcasts delivered to it do nothing.
	 */
	Audio77592 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
