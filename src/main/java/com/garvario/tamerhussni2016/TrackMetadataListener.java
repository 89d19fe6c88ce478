package com.garvario.tamerhussni2016;

/*
 * Callback that is invoked when metadata for a media file has been retrieved or could not
 * be retrieved
 */
final class TrackMetadataListener implements MetadataCallback2 {

	/**
	 * Fills the track-info fields from file metadata and shows the dialog.
	 */
	final Audio77576 activity;
	final AudioItem item;
	
	TrackMetadataListener(Audio77576 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onMetadataLoaded(TrackInfo2 trackInfo) {

		activity.removeDialog(3);
		activity.pendingTrackInfoItem = null;
		
		// The playlist name is always the title; metadata supplies only artist, album and year.
		activity.trackInfoTitle = item.getTitle();		// default to track name read from playlist
		
		// got the metadata. update UI with the data
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";			
		}
		
		activity.trackInfoShoutcast = "";		// reset Shoutcast info
		activity.trackInfoDescription = item.getUrl();
		
		activity.trackInfoScrollY = 0;
		
		// finally show the UI
		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		
		activity.showDialog(2);
	}
}
