/*
 * Clears showingTrackInfo when the dialog is cancelled instead of clicked, matching
 * DialogClickListener.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener
{
    final Audio77583 activity;

    DismissCancelListener( Audio77583 activity )
    {   this.activity = activity;
    }

    @Override
    public final void onCancel( DialogInterface dialog )
    {   activity.showingTrackInfo = false;
    }
}
