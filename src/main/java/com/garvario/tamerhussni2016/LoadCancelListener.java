package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

/**
 * On cancel, cancels the activity's currentTask with cancel(true), then clears currentTask and
 * pendingTrackItem and removes dialog 3.
 */
final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio77522 activity;

    LoadCancelListener(Audio77522 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        // With no task running, the cancel does nothing and dialog 3 is left in place.
        if (this.activity.currentTask != null) {
            this.activity.currentTask.cancel(true);
            this.activity.currentTask = null;
            this.activity.pendingTrackItem = null;
            this.activity.removeDialog(3);
        }
    }
}
