package com.garvario.tamerhussni2016;

/**
 * Fills the track-info fields from fetched metadata, replacing the progress dialog (id 3) with the
 * info dialog (id 2).
 */
final class TrackInfoCallback implements MetadataCallback2
{
	TrackInfoCallback(Audio77519 activity, AudioItem audioItem)
	{
		this.activity = activity;
		item = audioItem;
	}

	@Override
	public void onTrackInfo(TrackInfo2 trackInfo)
	{
		this.activity.removeDialog(3);
		Audio77519.access$4400(this.activity);
		this.activity.trackInfoTitle = item.getTitle();

		// A null result still shows the dialog with blank artist, album and year.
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
		this.activity.trackInfoUrl = item.getUrl();
		Audio77519.access$4800(this.activity);
		// Set before showDialog; the dialog listeners clear it on dismissal.
		this.activity.showingTrackInfo = true;
		Audio77519.access$5100(this.activity);
		this.activity.showDialog(2);
	}

	final Audio77519 activity;
	final AudioItem item;
}
