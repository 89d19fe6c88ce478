/*
 * Cancelling the dialog, as opposed to clicking a button, clears showingTrackInfo, the flag set
 * when dialog 2 is shown.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class DismissClearFlagListener implements DialogInterface.OnCancelListener
{
	DismissClearFlagListener(Audio77519 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialoginterface)
	{
		this.activity.showingTrackInfo = false;
	}

	final Audio77519 activity;
}
