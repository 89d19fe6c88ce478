package com.garvario.tamerhussni2016;

import android.view.View;

/**
 * Toggles the current-time view between visible and invisible on each run, using the blinkVisible
 * flag as the phase.
 */
final class VisibilityBlinker implements Runnable
{
    final Audio77583 activity;

    VisibilityBlinker( Audio77583 activity )
    {   this.activity = activity;
    }

    @Override
    public final void run()
    {   if ( activity.timeCurrentView != null )
        {
            if ( activity.blinkVisible )
                activity.timeCurrentView.setVisibility( View.VISIBLE );
            else
                activity.timeCurrentView.setVisibility( View.INVISIBLE );

            // Flipping after each run alternates the visibility on each successive call.
            activity.blinkVisible = ! activity.blinkVisible;
        }
    }
}
