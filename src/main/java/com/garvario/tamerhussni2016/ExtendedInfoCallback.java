/*
 * Builds track info for a stream from received StreamMetadata and opens dialog 2 in place of
 * dialog 3. Usable metadata adds the song title to the title and fills a status block with online
 * state, listener counts and bitrate from string resources. Null or empty metadata leaves just the
 * item title and an empty block. Artist, album and year are always blanked.
 */
package com.garvario.tamerhussni2016;

final class ExtendedInfoCallback implements ExtendedInfoListener
{

	final AudioItem	item;
	final Audio77590	audio;

	ExtendedInfoCallback(final Audio77590 audio, final AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onMetadataReceived(final StreamMetadata info)
	{
		audio.removeDialog(3);
		Audio77590.clearPendingTrackItem(audio);
		// A reference comparison: only the exact object returned by StreamMetadata.empty() counts
		// as empty.
		if ((info != null) && (info != StreamMetadata.empty()))
		{
			final String newline = System.getProperty("line.separator");
			// Example: item title "Radio" with song "Tune" becomes "Radio", two line separators,
			// then "Tune", so a blank line divides them.
			if (info.getSongTitle().length() > 0)
			{
				audio.trackInfoTitle = item.getTitle() + newline + newline
						+ info.getSongTitle();
			}
			else
			{
				audio.trackInfoTitle = item.getTitle();
			}

			audio.trackInfoShoutcast = ((info.getStatus() != 0) ? audio.getString(R.string.metadata_status_online)
					: audio.getString(R.string.metadata_status_offline))
					+ newline
					+ audio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(),
							info.getUniqueListeners())
					+ newline
					+ audio.getString(R.string.metadata_peak_listeners, info.getPeakListeners())
					+ newline
					+ audio.getString(R.string.metadata_max_listeners, info.getMaxListeners())
					+ newline
					+ audio.getString(R.string.metadata_bitrate, info.getBitrate());
		}
		else
		{
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}

		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getUrl();

		Audio77590.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		Audio77590.clearCurrentTask(audio);
		audio.showDialog(2);
	}
}
