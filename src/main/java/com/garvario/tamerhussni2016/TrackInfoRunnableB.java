package com.garvario.tamerhussni2016;

/**
 * Same as TrackInfoRunnable: used when no metadata is available, the tag fields are cleared.
 */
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
        Audio77518.access$4400(activity);
        Audio77518.access$5100(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();
        Audio77518.access$4800(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(0x2);
    }
}
