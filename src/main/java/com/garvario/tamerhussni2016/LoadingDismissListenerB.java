/*
 * Clicking any button of the attached dialog clears the activity's showingTrackInfo flag; the
 * button index is not consulted.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class LoadingDismissListenerB implements DialogInterface.OnClickListener {
	final Audio77518 activity;

	LoadingDismissListenerB(Audio77518 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		activity.showingTrackInfo = false;
	}
}
