/*
 * Clears the activity's showingTrackInfo flag when the dialog's button is clicked, whichever
 * button index arrives, so the activity no longer treats it as shown.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class DialogOkListenerAlt
    implements android.content.DialogInterface.OnClickListener
{

    final Audio77521 audio;

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }

    DialogOkListenerAlt(Audio77521 audio)
    {
        this.audio = audio;
    }
}
