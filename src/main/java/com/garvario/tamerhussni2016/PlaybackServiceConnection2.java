/*
 * When the playback service connects, stores it on the activity, refreshes the seek bar and starts
 * the time blink if playback is paused. It then reconciles the two playlists and, if requested,
 * plays the first track once. Indicators are updated last. On disconnect only the bound flag is
 * cleared; audioService keeps its last value.
 */
package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2
    implements ServiceConnection
{

    final Audio77521 audio;

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        if(audio.audioService.getState() == PlaybackState.Paused)
            Audio77521.startTimeBlink(audio);
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist1 = audio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's; otherwise the
            // service's list replaces the local one only when matches says so.
            if(playlist1 != null && playlist1.size() != 0)
            {
                // When the two lists do not match, nothing is changed: the service keeps its own
                // list, and neither prepare nor autoplay is touched.
                if(audio.playlist.matches(playlist1))
                {
                    // After this the activity, the service and the adapter all refer to the
                    // service's playlist object.
                    audio.playlist = playlist1;
                    audio.audioService.prepare();
                    audio.audioService.setAutoPlay(Audio77521.isCacheRefreshEnabled());
                    Object obj = audio.getListAdapter();
                    if(obj != null)
                        ((PlaylistAdapter)obj).setPlaylist(playlist1);
                }
            } else
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.prepare();
                audio.audioService.setAutoPlay(Audio77521.isCacheRefreshEnabled());
            }
            // Auto-start runs only after the playlist is in place, and its flag is cleared so a
            // later reconnect does not start playback again.
            if(audio.autoStartPending)
            {
                Audio77521.playFirstTrack(audio);
                Audio77521.clearAutoStartPending(audio);
            }
        }
        Audio77521.updateIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.serviceBound = false;
    }

    PlaybackServiceConnection2(Audio77521 audio1)
    {
        audio = audio1;
    }
}
