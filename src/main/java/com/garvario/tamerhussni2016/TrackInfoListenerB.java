/*
 * Receives loaded track metadata, drops the loading dialog (id 3), fills the activity's track-info
 * fields from the metadata and the item, clears the pending item and the task, then shows the info
 * dialog (id 2).
 */
package com.garvario.tamerhussni2016;

final class TrackInfoListenerB implements MetadataCallback2 {
	final Audio77518 activity;
	final AudioItem item;

	TrackInfoListenerB(Audio77518 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo2 trackInfo) {
        activity.removeDialog(0x3);
        activity.pendingTrackInfo = null;
        activity.trackInfoTitle = item.getTitle();
        // Null metadata gives empty artist, album and year strings instead of null.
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
        // Stream lines stay empty for this kind of result.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getUrl();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.infoTask = null;
        activity.showDialog(0x2);
    }
}
