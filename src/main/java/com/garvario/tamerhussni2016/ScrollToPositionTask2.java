/*
 * Scrolls the given view to the activity's saved trackInfoScrollY, with x at 0. As a Runnable, it
 * can be posted to run later on the view's thread.
 */
package com.garvario.tamerhussni2016;

import android.widget.ScrollView;

final class ScrollToPositionTask2
    implements Runnable
{

    final Audio77524 audio;
    final ScrollView scrollView;

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    ScrollToPositionTask2(Audio77524 audio, ScrollView scrollview)
    {
        this.audio = audio;
        scrollView = scrollview;
    }
}
