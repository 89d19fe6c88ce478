/*
 * Receives stream metadata for an Audio77520 item and turns it into the activity's track-info
 * fields, then shows dialog 2. Valid metadata adds the song title and a five-line listener
 * summary; null or empty metadata leaves just the item's title. Either way, dialog 3 and the
 * pending item are cleared first, and the current task is cleared before the dialog opens.
 */
package com.garvario.tamerhussni2016;

final class StreamInfoCallback implements ExtendedInfoListener
{
	StreamInfoCallback(Audio77520 activity, AudioItem audioItem)
	{
		this.activity = activity;
		item = audioItem;
	}

	@Override
	public void onMetadataReceived(StreamMetadata streammetadata)
	{
		this.activity.removeDialog(3);
		this.activity.trackInfoItem = null;

		// Emptiness is tested with != against StreamMetadata.empty(), which is a reference
		// comparison.
		if (streammetadata != null && streammetadata != StreamMetadata.empty())
		{
			String separator = System.getProperty("line.separator");
			String status;

			// Example: item title "X" with song title "Y" gives "X", two line separators, then
			// "Y"; an empty song title gives just "X".
			if (streammetadata.getSongTitle().length() > 0)
			{
				this.activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(streammetadata.getSongTitle()).toString();
			}
			else
			{
				this.activity.trackInfoTitle = item.getTitle();
			}

			status = this.activity.getString(R.string.metadata_status_offline);
			// Any nonzero status selects the online text; 0 keeps the offline text.
			if (streammetadata.getStatus() != 0)
			{
				status = this.activity.getString(R.string.metadata_status_online);
			}

			// The five lines are status, current and unique listeners, peak, max and bitrate,
			// joined by the line separator with no trailing separator.
			this.activity.trackInfoShoutcast = (new StringBuilder()).append(status).append(separator).append(this.activity.getString(R.string.metadata_current_listeners, new Object[] {
			        Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
			    })).append(separator).append(this.activity.getString(R.string.metadata_peak_listeners, new Object[] {
			        Integer.valueOf(streammetadata.getPeakListeners())
			    })).append(separator).append(this.activity.getString(R.string.metadata_max_listeners, new Object[] {
			        Integer.valueOf(streammetadata.getMaxListeners())
			    })).append(separator).append(this.activity.getString(R.string.metadata_bitrate, new Object[] {
			        Integer.valueOf(streammetadata.getBitrate())
			    })).toString();
		}
		else
		{
			this.activity.trackInfoTitle = item.getTitle();
			this.activity.trackInfoShoutcast = "";
		}

		// Streams never fill artist, album or year, so these are always blank here.
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoDescription = item.getUrl();
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.currentTask = null;
		this.activity.showDialog(2);
	}

	final Audio77520 activity;
	final AudioItem item;
}
