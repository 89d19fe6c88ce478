/*
 * Holds the Audio77520 it was built with and, each time the dialog it is attached to is cancelled,
 * sets that activity's showingTrackInfo back to false.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when Audio77520's info dialog is cancelled.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
	TrackInfoCancelListener(Audio77520 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialoginterface)
	{
		this.activity.showingTrackInfo = false;
	}

	final Audio77520 activity;
}
