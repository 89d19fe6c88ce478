/*
 * Turns stream metadata for a station item into the activity's track-info fields, then replaces
 * the loading dialog (id 3) with the info dialog (id 2). Null metadata, or the
 * StreamMetadata.empty() instance, leaves just the item's title and no stream lines. The pending
 * item and the current task are cleared along the way.
 */
package com.garvario.tamerhussni2016;

final class ShoutcastInfoCallbackB implements ExtendedInfoListener {
	final Audio77519 activity;
	final AudioItem item;

	ShoutcastInfoCallbackB(Audio77519 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataReceived(StreamMetadata streamMetadata) {
        activity.removeDialog(0x3);
        activity.trackInfoItem = null;
        // Identity comparison: only the empty() instance itself means no metadata.
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty())
        {
            String separator = System.getProperty("line.separator");
            // The title is the item title, a blank line, then the song, so "Station" and "Song"
            // give three lines with the middle one empty.
            if (streamMetadata.getSongTitle().length() > 0)
                activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(streamMetadata.getSongTitle()).toString();
            else
                activity.trackInfoTitle = item.getTitle();
            // Five lines from resource strings: status (offline when getStatus() is 0, online
            // otherwise), current and unique listeners, peak, maximum, and bitrate.
            activity.trackInfoShoutcast = (new StringBuilder()).append(streamMetadata.getStatus() == 0 ? activity.getString(R.string.metadata_status_offline) : activity.getString(R.string.metadata_status_online)).append(separator).append(activity.getString(R.string.metadata_current_listeners, new Object[] {
                    Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())
            })).append(separator).append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
                                Integer.valueOf(streamMetadata.getPeakListeners())
                        })).append(separator).append(activity.getString(R.string.metadata_max_listeners, new Object[] {
                            Integer.valueOf(streamMetadata.getMaxListeners())
                    })).append(separator).append(activity.getString(R.string.metadata_bitrate, new Object[] {
                        Integer.valueOf(streamMetadata.getBitrate())
                })).toString();
        } else
        {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Cleared so that values from an earlier track don't show.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getUrl();
        // Reset to 0 so the info view starts scrolled to the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.currentTask = null;
        activity.showDialog(0x2);
    }
}
