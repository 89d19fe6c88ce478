/*
 * Shows dialog 2 for an item using only its title and URL, with the other fields blank. Dialog 3,
 * the pending item, the load task and the scroll offset are cleared first.
 */
package com.garvario.tamerhussni2016;

final class TrackInfoRunnable2 implements Runnable
{

	final AudioItem	item;
	final Audio77586	audio;

	TrackInfoRunnable2(final Audio77586 audio, final AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		audio.trackInfoItem = null;
		audio.itemLoadTask = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getUrl();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
