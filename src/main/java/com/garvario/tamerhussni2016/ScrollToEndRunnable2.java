/*
 * Scrolls the given ScrollView to trackInfoScrollY of Audio77586, reading the offset at run time,
 * not at construction.
 */
package com.garvario.tamerhussni2016;

import android.widget.ScrollView;

final class ScrollToEndRunnable2 implements Runnable
{

	final Audio77586	audio;
	final ScrollView scrollView;

	ScrollToEndRunnable2(final Audio77586 audio, final ScrollView scrollView)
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
