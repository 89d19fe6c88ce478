/*
 * Clears showingTrackInfo on Audio77586 on any button click, whatever value which has.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class ResetLoadingOnClick implements DialogInterface.OnClickListener
{

	final Audio77586	audio;

	ResetLoadingOnClick(final Audio77586 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		audio.showingTrackInfo = false;
	}
}
