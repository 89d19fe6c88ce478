/*
 * Clears showingTrackInfo on any button click, whichever button it is; the info callbacks raise
 * that flag before showing dialog 2.
 */
package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{
    final Audio77583 activity;

    DialogClickListener( Audio77583 activity )
    {   this.activity = activity;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which )
    {   activity.showingTrackInfo = false;
    }
}
