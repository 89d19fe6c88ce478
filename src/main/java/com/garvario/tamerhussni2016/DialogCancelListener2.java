/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled, so the
 * activity no longer treats it as shown.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class DialogCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio77524 audio;

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }

    DialogCancelListener2(Audio77524 audio)
    {
        this.audio = audio;
    }
}
