/*
 * When the track info lookup fails, removes progress dialog 3 and shows a long toast saying the
 * info could not be fetched.
 */
package com.garvario.tamerhussni2016;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable
{
    final Audio77583   activity;

    TrackInfoErrorToast( Audio77583   activity )
    {   this.activity = activity;
    }

    @Override
    public final void run()
    {   activity.removeDialog( 3 );
        Toast.makeText( activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
    }
}
