package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 interrupts the running background task and clears it and the pending item.
 */
final class CancelDownloadListener implements DialogInterface.OnCancelListener
{
    final Audio77583 activity;

    CancelDownloadListener( Audio77583 activity )
    {   this.activity = activity;
    }

    @Override
    public final void onCancel( DialogInterface dialog )
    {   if ( activity.backgroundTask != null )
        {   activity.backgroundTask.cancel( true );
            activity.backgroundTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog( 3 );
        }
    }
}
