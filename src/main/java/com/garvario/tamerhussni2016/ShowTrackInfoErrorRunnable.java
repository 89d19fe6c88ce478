/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.garvario.tamerhussni2016;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable
{
	ShowTrackInfoErrorRunnable(Audio77519 activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audio77519 activity;
}
