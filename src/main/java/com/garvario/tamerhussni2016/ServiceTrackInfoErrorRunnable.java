/*
 * Removes dialog 3 of Audio77590 and shows a long toast with the unable_to_get_track_info message.
 */
package com.garvario.tamerhussni2016;

import android.widget.Toast;

final class ServiceTrackInfoErrorRunnable implements Runnable
{

	final Audio77590	audio;

	ServiceTrackInfoErrorRunnable(final Audio77590 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
