package com.garvario.tamerhussni2016;

import android.view.View;

/**
 * Toggles the current-time view between visible and invisible, using blinkVisible as the phase
 * flag.
 */
final class VisibilityBlinkerLite extends Object implements Runnable
{
    final Audio77586 activity;

    VisibilityBlinkerLite( Audio77586 activity )
    {   super();
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if ( activity.timeCurrent != null )
        {   if ( activity.blinkVisible )
                activity.timeCurrent.setVisibility( View.VISIBLE );
            else
                activity.timeCurrent.setVisibility( View.INVISIBLE );

            // Flipping after each run alternates the visibility on each successive call.
            activity.blinkVisible = ! activity.blinkVisible;
        }
    }
}
