/*
 * Removes dialog 3 and shows a long toast with the track-info failure message; no track info field
 * is changed.
 */
package com.garvario.tamerhussni2016;

import android.widget.Toast;

final class TrackInfoErrorTaskAlt
    implements Runnable
{

    final Audio77521 audio;

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    TrackInfoErrorTaskAlt(Audio77521 audio)
    {
        this.audio = audio;
    }
}
