/*
 * Clears showingTrackInfo when the dialog is cancelled; the info callbacks set that flag just
 * before showDialog(2).
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio77522 activity;

    DialogCancelListener(Audio77522 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
