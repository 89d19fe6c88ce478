/*
 * When the loading dialog is cancelled while a track-info task exists, cancels that task with
 * interruption allowed, clears it and the pending item, and removes dialog 3.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class LoadingCancelActionB implements DialogInterface.OnCancelListener {
	final Audio77518 activity;

	LoadingCancelActionB(Audio77518 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
        if (activity.infoTask != null)
        {
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.pendingTrackInfo = null;
            activity.removeDialog(0x3);
        }
    }
}
