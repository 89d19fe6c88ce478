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
		Audio77576.hideRefreshProgress(activity);
		// State is reset before the fields are filled, unlike the metadata listeners, which reset
		// after.
		Audio77576.resetTrackInfoState(activity);
		
		// make sure that at least playlist data is displayed
		activity.trackInfoTitle = item.getName();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = item.getUrl();
		
		Audio77576.updateTrackInfoViews(activity);
		
		// finally show the UI
		activity.showingTrackInfo = true;
		activity.showDialog(2);			
	}
	
}
