/*
 * When the dialog is cancelled while a current task is set, cancels that task with interruption,
 * clears the task and the pending item, and removes dialog 3. With no task set it does nothing.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class ProgressCancelListenerAlt
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio77521 audio;

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(audio.currentTask != null)
        {
            audio.currentTask.cancel(true);
            Audio77521.clearCurrentTask(audio);
            Audio77521.clearTrackInfoItem(audio);
            audio.removeDialog(3);
        }
    }

    ProgressCancelListenerAlt(Audio77521 audio)
    {
        this.audio = audio;
    }
}
