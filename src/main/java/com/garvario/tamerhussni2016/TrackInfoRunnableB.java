/*
 * Opens the info dialog (id 2) holding just the item's title and URL, after removing the loading
 * dialog (id 3) and clearing the pending item and task.
 */
package com.garvario.tamerhussni2016;

final class TrackInfoRunnableB implements Runnable {
	final Audio77518 activity;
	final AudioItem item;

	TrackInfoRunnableB(Audio77518 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
        activity.removeDialog(0x3);
        activity.pendingTrackInfo = null;
        activity.infoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getUrl();
        // The scroll offset is reset to 0 so the info view starts at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(0x2);
    }
}
