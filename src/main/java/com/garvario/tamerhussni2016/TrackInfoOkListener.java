package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when a button on Audio77520's info dialog is clicked.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener
{
	TrackInfoOkListener(Audio77520 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i)
	{
		// Any button clears the flag; which button was pressed is not checked.
		this.activity.showingTrackInfo = false;
	}

	final Audio77520 activity;
}
