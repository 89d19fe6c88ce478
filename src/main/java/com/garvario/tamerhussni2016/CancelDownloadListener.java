package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 interrupts the running background task and removes its dialogs and toast.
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
            activity.removeTrackInfoDialogs();
            activity.cancelTrackInfoToast();
            activity.removeDialog( 3 );
        }
    }
}
