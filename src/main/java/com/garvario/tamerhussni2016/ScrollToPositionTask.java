/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY with x fixed at 0; the info
 * callbacks reset that value to 0 before they open dialog 2.
 */
package com.garvario.tamerhussni2016;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    final Audio77522 activity;
    final ScrollView scrollView;

    ScrollToPositionTask(Audio77522 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
