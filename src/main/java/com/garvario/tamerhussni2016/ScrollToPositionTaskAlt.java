/*
 * Scrolls the given view to the activity's saved trackInfoScrollY, with x at 0. As a Runnable, it
 * can be posted to run later on the view's thread.
 */
package com.garvario.tamerhussni2016;

import android.widget.ScrollView;

final class ScrollToPositionTaskAlt
    implements Runnable
{

    final Audio77521 audio;
    final ScrollView scrollView;

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    ScrollToPositionTaskAlt(Audio77521 audio, ScrollView scrollview)
    {
        this.audio = audio;
        scrollView = scrollview;
    }
}
