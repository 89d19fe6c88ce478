/*
 * Shows track info for an item that has no metadata. It removes dialog 3, clears the pending task
 * and item, sets the title to the item's title and the description to its URL, blanks the other
 * fields, resets the scroll, sets showingTrackInfo and shows dialog 2.
 */
package com.garvario.tamerhussni2016;

final class ShowTrackInfoRunnable implements Runnable
{
	ShowTrackInfoRunnable(Audio77519 activity, AudioItem audioItem)
	{
		this.activity = activity;
		item = audioItem;
	}

	@Override
	public void run()
	{
		this.activity.removeDialog(3);
		this.activity.trackInfoItem = null;
		this.activity.currentTask = null;
		this.activity.trackInfoTitle = item.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = item.getUrl();
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		// All the trackInfo fields are written before showDialog(2) is called.
		this.activity.showDialog(2);
	}

	final Audio77519 activity;
	final AudioItem item;
}
