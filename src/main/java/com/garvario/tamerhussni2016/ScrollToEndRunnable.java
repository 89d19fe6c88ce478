/*
 * Scrolls the track-info scroll view to the saved vertical offset trackInfoScrollY, with the
 * horizontal offset kept at 0.
 */
package com.garvario.tamerhussni2016;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {
	final Audio77592 activity;
	final ScrollView scrollView;

	ScrollToEndRunnable(Audio77592 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
