/*
 * Shows the info dialog (id 2) with only the item's title and URL, after removing the loading
 * dialog (id 3) and clearing the pending item and task.
 */
package com.garvario.tamerhussni2016;

final class TrackInfoRunnable implements Runnable {
	final Audio77592 activity;
	final AudioItem item;

	TrackInfoRunnable(Audio77592 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
        activity.removeDialog(0x3);
        activity.trackInfoItem = null;
        activity.infoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getUrl();
        // The scroll offset is reset so the info view starts at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(0x2);
    }
}
