/*
 * Turns a finished tag fetch into the visible info dialog: built with an Audio77520 and the
 * AudioItem whose tags were asked for, it copies the tags, the item's title and URL into the
 * activity's trackInfo fields, resets the scroll, sets showingTrackInfo, clears currentTask, and
 * only then calls showDialog(2).
 */
package com.garvario.tamerhussni2016;

/**
 * Fills Audio77520's track-info fields from fetched metadata, replacing the progress dialog (id 3)
 * with the info dialog (id 2).
 */
final class TrackInfoCallbackLite implements MetadataCallback2
{
	TrackInfoCallbackLite(Audio77520 activity, AudioItem audioItem)
	{
		this.activity = activity;
		item = audioItem;
	}

	@Override
	public void onMetadataLoaded(TrackInfo2 trackInfo)
	{
		this.activity.removeDialog(3);
		this.activity.trackInfoItem = null;
		this.activity.trackInfoTitle = item.getTitle();

		// A null result blanks all three tag fields instead of leaving the previous track's values
		// in place.
		if (trackInfo != null)
		{
			this.activity.trackInfoArtist = trackInfo.getArtist();
			this.activity.trackInfoAlbum = trackInfo.getAlbum();
			this.activity.trackInfoYear = trackInfo.getYear();
		}
		else
		{
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}

		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = item.getUrl();
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.currentTask = null;
		this.activity.showDialog(2);
	}

	final Audio77520 activity;
	final AudioItem item;
}
