/*
 * Any button click clears showingTrackInfo, the flag that the track-info callbacks set when they
 * show dialog 2.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class ClickClearFlagListener implements DialogInterface.OnClickListener
{
	ClickClearFlagListener(Audio77519 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i)
	{
		this.activity.showingTrackInfo = false;
	}

	final Audio77519 activity;
}
