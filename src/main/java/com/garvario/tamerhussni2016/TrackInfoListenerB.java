package com.garvario.tamerhussni2016;

/**
 * Same as TrackInfoListener, for Audio77518.
 */
final class TrackInfoListenerB implements MetadataCallback2 {
	final Audio77518 activity;
	final AudioItem item;

	TrackInfoListenerB(Audio77518 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onInfoReceived(TrackInfo2 trackInfo) {
        activity.removeDialog(0x3);
        Audio77518.access$4400(activity);
        activity.trackInfoTitle = item.getTitle();
        if (trackInfo != null)
        {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        Audio77518.access$4800(activity);
        activity.showingTrackInfo = true;
        Audio77518.access$5100(activity);
        activity.showDialog(0x2);
    }
}
