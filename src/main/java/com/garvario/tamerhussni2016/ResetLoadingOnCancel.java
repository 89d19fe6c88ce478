/*
 * Clears showingTrackInfo on Audio77586 when a dialog using this listener is cancelled.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class ResetLoadingOnCancel implements DialogInterface.OnCancelListener
{

	final Audio77586	audio;

	ResetLoadingOnCancel(final Audio77586 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		audio.showingTrackInfo = false;
	}
}
