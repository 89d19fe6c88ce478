/*
 * Clears the activity's showingTrackInfo flag when the attached dialog is cancelled, and changes
 * nothing else.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class LoadingCancelListenerB implements DialogInterface.OnCancelListener {
	final Audio77518 activity;

	LoadingCancelListenerB(Audio77518 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
