package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

/**
 * Does nothing when no load task exists. Otherwise it cancels the task with interrupt and clears
 * it and the pending item.
 */
final class CancelLoadingOnCancel implements DialogInterface.OnCancelListener
{

	final Audio77586	audio;

	CancelLoadingOnCancel(final Audio77586 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		if (audio.itemLoadTask != null)
		{
			audio.itemLoadTask.cancel(true);
			audio.itemLoadTask = null;
			audio.trackInfoItem = null;
			audio.removeDialog(3);
		}
	}
}
