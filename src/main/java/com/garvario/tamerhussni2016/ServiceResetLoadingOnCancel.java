/*
 * Clears showingTrackInfo on Audio77590 when a dialog using this listener is cancelled.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class ServiceResetLoadingOnCancel implements DialogInterface.OnCancelListener
{

	final Audio77590	audio;

	ServiceResetLoadingOnCancel(final Audio77590 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		audio.showingTrackInfo = false;
	}
}
