package com.garvario.tamerhussni2016;

/*
 * Helper class for event handlers to reset metadata retrieval status
 */
final class ResetMetadataRunnable implements Runnable {
	
	/**
	 * Shows the info dialog with playlist data only after metadata retrieval ends without result.
	 */
	final Audio77576 activity;
	final AudioItem item;

	ResetMetadataRunnable(Audio77576 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void run() {

		activity.removeDialog(3);
		activity.pendingTrackInfoItem = null;
		// State is reset before the fields are filled, unlike the metadata listeners, which reset
		// after.
		activity.trackInfoTask = null;
		
		// make sure that at least playlist data is displayed
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getUrl();
		
		activity.trackInfoScrollY = 0;
		
		// finally show the UI
		activity.showingTrackInfo = true;
		activity.showDialog(2);			
	}
	
}
