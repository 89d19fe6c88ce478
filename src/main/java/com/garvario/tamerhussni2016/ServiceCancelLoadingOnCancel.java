/*
 * On cancel, interrupts and clears Audio77590's current task, clears the pending track item and
 * removes dialog 3. Without a task, nothing happens.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class ServiceCancelLoadingOnCancel implements DialogInterface.OnCancelListener
{

	final Audio77590	audio;

	ServiceCancelLoadingOnCancel(final Audio77590 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		if (audio.currentTask != null)
		{
			audio.currentTask.cancel(true);
			Audio77590.clearCurrentTask(audio);
			Audio77590.clearPendingTrackItem(audio);
			audio.removeDialog(3);
		}
	}
}
