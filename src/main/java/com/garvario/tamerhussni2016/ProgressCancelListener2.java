/*
 * When the dialog is cancelled while a load task is set, cancels that task with interruption,
 * clears the task and the pending item, and removes dialog 3. With no task set it does nothing.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class ProgressCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio77524 audio;

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(audio.loadTask != null)
        {
            audio.loadTask.cancel(true);
            Audio77524.clearLoadTask(audio);
            Audio77524.clearTrackInfoItem(audio);
            audio.removeDialog(3);
        }
    }

    ProgressCancelListener2(Audio77524 audio)
    {
        this.audio = audio;
    }
}
