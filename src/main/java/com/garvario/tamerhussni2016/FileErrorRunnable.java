package com.garvario.tamerhussni2016;

/**
 * Shows Audio77520's info dialog with only title and URL, when the item's file could not be read.
 */
final class FileErrorRunnable implements Runnable
{
	FileErrorRunnable(Audio77520 activity, AudioItem audioItem)
	{
		this.activity = activity;
		item = audioItem;
	}

	@Override
	public void run()
	{
		// Dialog 3 (the progress dialog) is removed and the task fields are cleared, as a cancel
		// would do.
		this.activity.removeDialog(3);
		this.activity.trackInfoItem = null;
		this.activity.currentTask = null;
		this.activity.trackInfoTitle = item.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		// The URL goes in the description slot, so the dialog still shows where the file is.
		this.activity.trackInfoDescription = item.getUrl();
		// Starts the dialog scrolled to the top.
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}

	final Audio77520 activity;
	final AudioItem item;
}
