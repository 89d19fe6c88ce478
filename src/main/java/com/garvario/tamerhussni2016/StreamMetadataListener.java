package com.garvario.tamerhussni2016;

/*
 * Callback that is invoked when metadata for an Internet radio station has been retrieved or
 * could not be retrieved
 */
final class StreamMetadataListener implements ExtendedInfoListener {
	
	final Audio77576 activity;
	final AudioItem item;
	
	StreamMetadataListener(Audio77576 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onMetadataReceived(StreamMetadata metaData) {

		// Closes the progress dialog before the info dialog is shown.
		activity.removeDialog(3);
		activity.pendingTrackInfoItem = null;

		String lineBreak = System.getProperty("line.separator");
		
		// got the metadata. update UI with the data
		if (metaData != null && metaData != StreamMetadata.empty()) {
			
			String songTitle = metaData.getSongTitle();		// read out the stream's title

			// if the stream's title is empty then use file name as title
			if (songTitle.length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineBreak + lineBreak + songTitle;
			}
			else activity.trackInfoTitle = item.getTitle();

			// read out overall Shoutcast status info
			int status = metaData.getStatus();
			StringBuilder statusInfo = new StringBuilder();
			// Any nonzero status counts as online.
			statusInfo.append((status != 0) ? activity.getString(R.string.metadata_status_online) : 
					activity.getString(R.string.metadata_status_offline));
			
			statusInfo.append(lineBreak);
			statusInfo.append(activity.getString(R.string.metadata_current_listeners, 
					metaData.getCurrentListeners(), metaData.getUniqueListeners()));
			
			statusInfo.append(lineBreak);
			statusInfo.append(activity.getString(R.string.metadata_peak_listeners, 
					metaData.getPeakListeners()));

			statusInfo.append(lineBreak);
			statusInfo.append(activity.getString(R.string.metadata_max_listeners, 
					metaData.getMaxListeners()));
			
			statusInfo.append(lineBreak);
			statusInfo.append(activity.getString(R.string.metadata_bitrate, 
					metaData.getBitrate()));
			
			activity.trackInfoShoutcast = statusInfo.toString();
		}
		else {
			// failed to get metadata, at least update file or station name
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		
		// update status info displayed in the UI
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getUrl();
		
		activity.trackInfoScrollY = 0;

		// finally show the UI
		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		// Dialog 2 is the track-info dialog; the flag is set first so listeners can clear it on
		// close.
		activity.showDialog(2);
	}
}
