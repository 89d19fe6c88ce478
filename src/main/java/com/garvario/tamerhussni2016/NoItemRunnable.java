package com.garvario.tamerhussni2016;

import android.widget.Toast;

/**
 * Closes Audio77520's progress dialog and reports that track info could not be fetched.
 */
final class NoItemRunnable implements Runnable
{
	NoItemRunnable(Audio77520 activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		// Dialog 3 is removed before the toast; the task fields are left as they are.
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audio77520 activity;
}
