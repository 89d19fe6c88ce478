/*
 * Clears the activity's showingTrackInfo flag when the dialog's button is clicked, whichever
 * button index arrives, so the activity no longer treats it as shown.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class DialogOkListener2
    implements android.content.DialogInterface.OnClickListener
{

    final Audio77524 audio;

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }

    DialogOkListener2(Audio77524 audio)
    {
        this.audio = audio;
    }
}
