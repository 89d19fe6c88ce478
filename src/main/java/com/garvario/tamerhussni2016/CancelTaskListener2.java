/*
 * Stops a pending track info lookup when its dialog is cancelled, interrupting the task and
 * dropping its state.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

/*
 * Handler to cancel metadata retrieval before it completes
 */
final class CancelTaskListener2 implements DialogInterface.OnCancelListener {

	final Audio77576 activity;
	
	CancelTaskListener2(Audio77576 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {

		// With no task running, nothing is cleared and dialog 3 is not removed here.
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
			activity.pendingTrackInfoItem = null;
			
			activity.removeDialog(3);
		}
	}

}
