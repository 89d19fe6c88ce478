package com.garvario.tamerhussni2016;

import android.widget.Toast;

/*
 * Helper class for event handlers to display a toast notification that metadata retrieval has
 * failed
 */
final class ShowTrackErrorRunnable implements Runnable {
	
	/**
	 * Closes the progress dialog and shows a long toast that track info is unavailable.
	 */
	final Audio77576 activity;
	
	ShowTrackErrorRunnable(Audio77576 activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {

		activity.removeDialog(3);

		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();		
	}
	
}
