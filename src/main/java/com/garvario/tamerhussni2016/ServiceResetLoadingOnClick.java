/*
 * Clears showingTrackInfo on Audio77590 whenever a dialog button is clicked, ignoring which button
 * it was.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class ServiceResetLoadingOnClick implements DialogInterface.OnClickListener
{

	final Audio77590	audio;

	ServiceResetLoadingOnClick(final Audio77590 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		audio.showingTrackInfo = false;
	}
}
