/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY, reading the value when it runs
 * rather than when it is built.
 */
package com.garvario.tamerhussni2016;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable
{
	ScrollToPositionRunnable(Audio77519 activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run()
	{
		scrollView.scrollTo(0, this.activity.trackInfoScrollY);
	}

	final Audio77519 activity;
	final ScrollView scrollView;
}
