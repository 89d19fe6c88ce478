/*
 * Any button press on the attached dialog clears the activity's showingTrackInfo flag; which
 * button was pressed is ignored.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class LoadingDismissListener implements DialogInterface.OnClickListener {
	final Audio77592 activity;

	LoadingDismissListener(Audio77592 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		activity.showingTrackInfo = false;
	}
}
