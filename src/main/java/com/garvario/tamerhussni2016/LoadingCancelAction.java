/*
 * When the loading dialog is cancelled while a track-info task is running, cancels that task with
 * interruption allowed, drops the references to it and its item, and removes dialog 3.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class LoadingCancelAction implements DialogInterface.OnCancelListener {
	final Audio77592 activity;

	LoadingCancelAction(Audio77592 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
        if (activity.infoTask != null)
        {
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(0x3);
        }
    }
}
