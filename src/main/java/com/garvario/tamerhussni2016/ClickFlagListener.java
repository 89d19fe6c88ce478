package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

/*
 * Handler to reset flag that shows when information dialog is visible to the user
 */
final class ClickFlagListener implements DialogInterface.OnClickListener {

	/**
	 * Clears the track-info visible flag when any dialog button is pressed.
	 */
	final Audio77576 activity;
	
	ClickFlagListener(Audio77576 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

		activity.showingTrackInfo = false;		
	}
}
