/*
 * Shows track info for an item without metadata: only the title and URL are filled and every other
 * field is blank. Dialog 3 is removed and the pending item and current task are cleared before
 * dialog 2 is shown.
 */
package com.garvario.tamerhussni2016;

final class ShowTrackInfoTaskNoMeta
    implements Runnable
{

    final AudioItem item;
    final Audio77521 audio;

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio77521.clearTrackInfoItem(audio);
        Audio77521.clearCurrentTask(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getUrl();
        Audio77521.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    ShowTrackInfoTaskNoMeta(Audio77521 audio, AudioItem audioitem)
    {
        this.audio = audio;
        item = audioitem;
    }
}
