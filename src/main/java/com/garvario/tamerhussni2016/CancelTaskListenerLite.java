package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

/**
 * Cancelling Audio77520's progress dialog interrupts the running track-info task and removes the
 * dialog.
 */
final class CancelTaskListenerLite implements DialogInterface.OnCancelListener
{
	CancelTaskListenerLite(Audio77520 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialoginterface)
	{
		// With no running task the dialog is left in place.
		if (this.activity.currentTask != null)
		{
			// cancel(true) also interrupts the background read, and a cancelled task's result
			// never reaches the screen.
			this.activity.currentTask.cancel(true);
			this.activity.currentTask = null;
			this.activity.trackInfoItem = null;
			this.activity.removeDialog(3);
		}
	}

	final Audio77520 activity;
}
