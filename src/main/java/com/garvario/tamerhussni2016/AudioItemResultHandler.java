/*
 * Fills the audio screen's track-info fields from stream metadata for one audio item, then opens
 * dialog 2. With metadata, the title gains the current song and the status text gets five lines.
 * Without metadata, the title is the item's own and the status text is empty. Album, artist and
 * year are always blank here, and the description comes from the item's details.
 */
package com.garvario.tamerhussni2016;

final class AudioItemResultHandler implements ExtendedInfoListener {
    final Audio77592 audioScreen;
    final AudioItem audioItem;

    AudioItemResultHandler(Audio77592 audioScreen, AudioItem audioItem) {
        this.audioScreen = audioScreen;
        this.audioItem = audioItem;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata streamMetadata) {
        // Dialog 3 is removed and the pending item is cleared before the info fields are built.
        audioScreen.removeDialog(3);
        audioScreen.trackInfoItem = null;
        // The empty check compares by reference, so only the very instance returned by
        // StreamMetadata.empty() takes the else branch.
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) { // append the stream's current title when there is one
                // For item title "Radio" and song "Song", the result is "Radio", two line
                // separators, then "Song".
                audioScreen.trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + streamMetadata.getSongTitle();
            } else {
                audioScreen.trackInfoTitle = audioItem.getTitle();
            }

            StringBuilder builder = new StringBuilder();
            String status;
            // Any nonzero status counts as online; 0 means offline.
            if (streamMetadata.getStatus() != 0) {
                status = audioScreen.getString(R.string.metadata_status_online);
            } else {
                status = audioScreen.getString(R.string.metadata_status_offline);
            }

            // The lines are, in order, status, current and unique listeners, peak listeners, max
            // listeners and bitrate. The platform line separator comes between them, with none
            // after the last.
            audioScreen.trackInfoShoutcast = builder.append(status).append(lineSeparator)
                    .append(audioScreen.getString(R.string.metadata_current_listeners, Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners()))).append(lineSeparator)
                    .append(audioScreen.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamMetadata.getPeakListeners()))).append(lineSeparator)
                    .append(audioScreen.getString(R.string.metadata_max_listeners, Integer.valueOf(streamMetadata.getMaxListeners()))).append(lineSeparator)
                    .append(audioScreen.getString(R.string.metadata_bitrate, Integer.valueOf(streamMetadata.getBitrate()))).toString();
        } else {
            audioScreen.trackInfoTitle = audioItem.getTitle();
            audioScreen.trackInfoShoutcast = "";
        }

        audioScreen.trackInfoAlbum = "";
        audioScreen.trackInfoArtist = "";
        audioScreen.trackInfoYear = "";

        // Every field is set before showDialog(2), and infoTask is cleared so the finished lookup
        // is no longer tracked.
        audioScreen.trackInfoDescription = audioItem.getDetails();
        audioScreen.trackInfoScrollY = 0;
        audioScreen.showingTrackInfo = true;
        audioScreen.infoTask = null;
        audioScreen.showDialog(2);
    }
}
