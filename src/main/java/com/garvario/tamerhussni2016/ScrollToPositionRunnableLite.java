package com.garvario.tamerhussni2016;

import android.widget.ScrollView;

/**
 * Restores the saved scroll offset of Audio77520's track-info view, posted so it runs after layout.
 */
final class ScrollToPositionRunnableLite implements Runnable
{
	ScrollToPositionRunnableLite(Audio77520 activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run()
	{
		// The offset is read when this runs, not when it was posted.
		scrollView.scrollTo(0, this.activity.trackInfoScrollY);
	}

	final Audio77520 activity;
	final ScrollView scrollView;
}
