/*
 * Cancelling the dialog cancels the activity's running task with cancel(true), clears the task and
 * the pending item, and removes dialog 3; it does nothing if no task is running.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener
{
	CancelTaskListener(Audio77519 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialoginterface)
	{
		if (this.activity.currentTask != null)
		{
			this.activity.currentTask.cancel(true);
			this.activity.currentTask = null;
			this.activity.trackInfoItem = null;
			this.activity.removeDialog(3);
		}
	}

	final Audio77519 activity;
}
