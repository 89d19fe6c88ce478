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
	public void onTrackMetadataReceived(TrackInfo2 trackInfo) {

		activity.removeDialog(3);
		Audio77576.hideRefreshProgress(activity);
		
		// The playlist name is always the title; metadata supplies only artist, album and year.
		activity.trackInfoTitle = item.getName();		// default to track name read from playlist
		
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
		activity.trackInfoUrl = item.getUrl();
		
		Audio77576.updateTrackInfoViews(activity);
		
		// finally show the UI
		activity.showingTrackInfo = true;
		Audio77576.resetTrackInfoState(activity);
		
		activity.showDialog(2);
	}
}
