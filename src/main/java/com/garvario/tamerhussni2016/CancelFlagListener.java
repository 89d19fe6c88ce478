package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

/*
 * Handler to reset flag that shows when information dialog is visible to the user
 */
final class CancelFlagListener implements DialogInterface.OnCancelListener {

	/**
	 * Clears the track-info visible flag when the dialog is cancelled with back.
	 */
	final Audio77576 activity;
	
	CancelFlagListener(Audio77576 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {

		activity.showingTrackInfo = false;		
	}
}
