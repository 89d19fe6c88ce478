/*
 * Builds the track info from loaded metadata. It removes dialog 3 and clears the pending item,
 * takes the title and description from the item, and copies artist, album and year from the
 * result, using blanks when the result is null. It then resets the scroll offset, clears the
 * current task and shows dialog 2.
 */
package com.garvario.tamerhussni2016;

final class StreamInfoCallback2
    implements MetadataCallback2
{

    final AudioItem item;
    final Audio77521 audio;

    @Override
    public final void onMetadataLoaded(TrackInfo2 trackinfo)
    {
        audio.removeDialog(3);
        Audio77521.clearTrackInfoItem(audio);
        audio.trackInfoTitle = item.getTitle();
        if(trackinfo != null)
        {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // This path has no stream status, so the status text is always blank.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getUrl();
        Audio77521.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        Audio77521.clearCurrentTask(audio);
        audio.showDialog(2);
    }

    StreamInfoCallback2(Audio77521 audio, AudioItem audioitem)
    {
        this.audio = audio;
        item = audioitem;
    }
}
