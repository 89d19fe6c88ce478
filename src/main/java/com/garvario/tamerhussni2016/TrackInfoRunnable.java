package com.garvario.tamerhussni2016;

final class TrackInfoRunnable implements Runnable {
	final Audio77517 activity;
	final AudioItem item;

	TrackInfoRunnable(Audio77517 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
        // Fallback when no metadata is available: only the item's own title and URL are shown, and
        // every tag field is reset to empty so values from an earlier track do not linger.
        activity.removeDialog(0x3);
        Audio77517.access$4400(activity);
        Audio77517.access$5100(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        Audio77517.access$4800(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(0x2);
    }
}
