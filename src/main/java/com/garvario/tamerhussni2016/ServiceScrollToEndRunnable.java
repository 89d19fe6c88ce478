/*
 * Scrolls the given ScrollView vertically to trackInfoScrollY of Audio77590, using the value held
 * when it runs.
 */
package com.garvario.tamerhussni2016;

import android.widget.ScrollView;

final class ServiceScrollToEndRunnable implements Runnable
{

	final Audio77590	audio;
	final ScrollView scrollView;

	ServiceScrollToEndRunnable(final Audio77590 audio, final ScrollView scrollView)
	{
		this.audio = audio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
