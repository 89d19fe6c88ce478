/*
 * Clears showingTrackInfo on a click of any button of the dialog, since the which argument is
 * ignored.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    final Audio77522 activity;

    DialogOkListener(Audio77522 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.showingTrackInfo = false;
    }
}
