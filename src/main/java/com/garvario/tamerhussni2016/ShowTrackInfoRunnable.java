package com.garvario.tamerhussni2016;

/**
 * Shows the info dialog with only title and URL, for items without fetched metadata.
 */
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
		Audio77519.access$4400(this.activity);
		Audio77519.access$5100(this.activity);
		this.activity.trackInfoTitle = item.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoUrl = item.getUrl();
		Audio77519.access$4800(this.activity);
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}

	final Audio77519 activity;
	final AudioItem item;
}
