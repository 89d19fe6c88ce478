package com.garvario.tamerhussni2016;

/**
 * Fills the track-info fields from metadata and opens dialog 2 after removing progress dialog 3.
 */
final class StreamInfoCallback2
    implements MetadataCallback2
{

    final AudioItem item;
    final Audio77575 audio;

    @Override
    public final void onTrackInfo(TrackInfo2 trackinfo)
    {
        audio.removeDialog(3);
        Audio77575.access$4400(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with title and URL only and blank artist, album
        // and year.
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
        // Cleared so stream text from an earlier lookup is not shown with this file's details.
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();
        Audio77575.access$4800(audio);
        audio.showingTrackInfo = true;
        Audio77575.access$5100(audio);
        audio.showDialog(2);
    }

    StreamInfoCallback2(Audio77575 audio1, AudioItem audioitem)
    {
        audio = audio1;
        item = audioitem;
    }
}
