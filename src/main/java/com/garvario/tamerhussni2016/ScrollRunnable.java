package com.garvario.tamerhussni2016;

import android.widget.ScrollView;

/*
 * Helper class to reset the scroll position of the metadata display
 */
final class ScrollRunnable implements Runnable {
	
	/**
	 * Restores the saved vertical scroll offset of the metadata view.
	 */
	final Audio77576 activity;
	final ScrollView scrollView;
	
	ScrollRunnable(Audio77576 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {

		// Horizontal offset is always reset to 0.
		scrollView.scrollTo(0, activity.trackInfoScrollY);		
	}
	
}
