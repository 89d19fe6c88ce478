package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio77523 activity;

    LoadCancelListener(Audio77523 audio77523) {
        this.activity = audio77523;
    }

    /**
     * Cancelling the loading dialog interrupts the running lookup. With no task running, the
     * dialog is left as it is.
     */
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.currentTask != null) {
            this.activity.currentTask.cancel(true);
            Audio77523.updateTrackInfoDialog(this.activity);
            Audio77523.resetTrackInfo(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
