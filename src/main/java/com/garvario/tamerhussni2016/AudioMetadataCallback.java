/*
 * Fills the track info fields of Audio77586 from loaded tags and swaps dialog 3 for dialog 2. With
 * null tags, artist, album and year become empty strings. Title and description always come from
 * the item, and the scroll offset and load task are reset before showDialog(2).
 */
package com.garvario.tamerhussni2016;

final class AudioMetadataCallback implements MetadataCallback2
{

	final AudioItem	item;
	final Audio77586	audio;

	AudioMetadataCallback(final Audio77586 audio, final AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(final TrackInfo2 tags)
	{
		audio.removeDialog(3);
		audio.trackInfoItem = null;
		audio.trackInfoTitle = item.getTitle();
		if (tags != null)
		{
			audio.trackInfoArtist = tags.getArtist();
			audio.trackInfoAlbum = tags.getAlbum();
			audio.trackInfoYear = tags.getYear();
		}
		else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getUrl();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.itemLoadTask = null;
		audio.showDialog(2);
	}
}
