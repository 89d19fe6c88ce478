/*
 * Receives loaded track metadata, removes the loading dialog (id 3), fills the activity's
 * track-info fields from the metadata and the item, clears the pending item and task, then shows
 * the info dialog (id 2).
 */
package com.garvario.tamerhussni2016;

final class TrackInfoListener implements MetadataCallback2 {
	final Audio77592 activity;
	final AudioItem item;

	TrackInfoListener(Audio77592 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo2 trackInfo) {
        activity.removeDialog(0x3);
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        // Null metadata leaves artist, album and year empty rather than null.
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
        // Stream lines are left empty for this kind of result.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getUrl();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.infoTask = null;
        activity.showDialog(0x2);
    }
}
