/*
 * Scrolls the given scroll view to the activity's saved trackInfoScrollY, with the horizontal
 * offset kept at 0.
 */
package com.garvario.tamerhussni2016;

import android.widget.ScrollView;

final class ScrollToEndRunnableB implements Runnable {
	final Audio77518 activity;
	final ScrollView scrollView;

	ScrollToEndRunnableB(Audio77518 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
