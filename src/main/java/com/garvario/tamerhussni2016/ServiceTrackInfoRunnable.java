/*
 * Shows dialog 2 for an item without loaded tags. Title and URL come from the item, and artist,
 * album, year and stream status are blank. Dialog 3 is removed, and the pending item, current task
 * and scroll offset are cleared first.
 */
package com.garvario.tamerhussni2016;

final class ServiceTrackInfoRunnable implements Runnable
{

	final AudioItem	item;
	final Audio77590	audio;

	ServiceTrackInfoRunnable(final Audio77590 audio, final AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Audio77590.clearPendingTrackItem(audio);
		Audio77590.clearCurrentTask(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getUrl();
		Audio77590.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
