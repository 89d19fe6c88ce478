package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

/**
 * Does nothing when no load is running, so progress dialog 3 is only removed here if a task
 * exists.
 */
final class ProgressCancelListenerAlt
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio77575 audio;

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(audio.loadTask != null)
        {
            audio.loadTask.cancel(true);
            Audio77575.access$5100(audio);
            Audio77575.access$4400(audio);
            audio.removeDialog(3);
        }
    }

    ProgressCancelListenerAlt(Audio77575 audio1)
    {
        audio = audio1;
    }
}
