/*
 * Removes the loading dialog (id 3) and shows a long toast saying the track info could not be
 * fetched.
 */
package com.garvario.tamerhussni2016;

import android.widget.Toast;

final class TrackErrorRunnable implements Runnable {
	final Audio77592 activity;

	TrackErrorRunnable(Audio77592 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
        activity.removeDialog(0x3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
