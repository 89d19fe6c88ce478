/*
 * Cancelling the attached dialog clears the activity's showingTrackInfo flag; nothing else is
 * touched.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class LoadingCancelListener implements DialogInterface.OnCancelListener {
	final Audio77592 activity;

	LoadingCancelListener(Audio77592 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
