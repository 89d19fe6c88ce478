/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched; currentTask
 * and pendingTrackItem are left untouched.
 */
package com.garvario.tamerhussni2016;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final Audio77522 activity;

    TrackInfoErrorTask(Audio77522 activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
