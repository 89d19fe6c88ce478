/*
 * Shows track info for an item without metadata: only the title and URL are filled and every other
 * field is blank. Dialog 3 is removed and the pending item and load task are cleared before dialog
 * 2 is shown.
 */
package com.garvario.tamerhussni2016;

final class ShowTrackInfoTask
    implements Runnable
{

    final AudioItem item;
    final Audio77524 audio;

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio77524.clearTrackInfoItem(audio);
        Audio77524.clearLoadTask(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getUrl();
        Audio77524.clearTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    ShowTrackInfoTask(Audio77524 audio, AudioItem audioitem)
    {
        this.audio = audio;
        item = audioitem;
    }
}
