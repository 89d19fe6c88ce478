package com.garvario.tamerhussni2016;

/**
 * Fills the activity's track-info fields from looked-up metadata and then opens dialog 2; dialog 3
 * is the one shown while the lookup runs.
 */
final class TrackInfoListener implements MetadataCallback2 {
	final Audio77517 activity;
	final AudioItem item;

	TrackInfoListener(Audio77517 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onInfoReceived(TrackInfo2 trackInfo) {
        activity.removeDialog(0x3);
        Audio77517.access$4400(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with the title and URL from the item and the tag
        // fields left empty.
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
        Audio77517.access$4800(activity);
        activity.showingTrackInfo = true;
        Audio77517.access$5100(activity);
        activity.showDialog(0x2);
    }
}
