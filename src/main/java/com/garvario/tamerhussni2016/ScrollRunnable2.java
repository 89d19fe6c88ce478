/*
 * Scrolls the given view to the saved vertical offset trackInfoScrollY. The info callbacks reset
 * it to 0, so a newly shown dialog starts at the top.
 */
package com.garvario.tamerhussni2016;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable
{
    final Audio77583   activity;
    final ScrollView scrollView;

    ScrollRunnable2( Audio77583   activity,
                   ScrollView scrollView )
    {
        this.activity     = activity;
        this.scrollView   = scrollView;
    }

    @Override
    public final void run()
    {   scrollView.scrollTo( 0, activity.trackInfoScrollY );
    }
}
