/*
 * Turns a stream status result into track-info text for one item, then opens dialog 2 after
 * removing dialog 3. With no metadata it shows the item's title alone. Otherwise it may append the
 * song title and builds a five-line status block from string resources, joined by the platform
 * line separator.
 */
package com.garvario.tamerhussni2016;

final class StreamStatusCallback implements ExtendedInfoListener {
    final Audio77522 activity;
    final AudioItem item;

    StreamStatusCallback(Audio77522 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    public final void onMetadataReceived(StreamMetadata streamMetadata) {
        this.activity.removeDialog(3);
        this.activity.pendingTrackItem = null;
        // empty() is compared by reference, so only that exact instance or null counts as no
        // metadata.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        } else {
            String str = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                // Example: item title Station A and song title Song B with a newline separator
                // give Station A, a blank line, then Song B.
                this.activity.trackInfoTitle = this.item.getTitle() + str + str + streamMetadata.getSongTitle();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            StringBuilder stringBuilder = new StringBuilder();
            // Any nonzero status reads as online; only 0 reads as offline.
            String status = streamMetadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline);
            stringBuilder = stringBuilder.append(status).append(str);
            // The current-listeners resource takes two arguments, current and unique listeners, in
            // that order.
            status = this.activity.getString(R.string.metadata_current_listeners, Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners()));
            stringBuilder = stringBuilder.append(status).append(str);
            status = this.activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamMetadata.getPeakListeners()));
            stringBuilder = stringBuilder.append(status).append(str);
            status = this.activity.getString(R.string.metadata_max_listeners, Integer.valueOf(streamMetadata.getMaxListeners()));
            stringBuilder = stringBuilder.append(status).append(str);
            status = this.activity.getString(R.string.metadata_bitrate, Integer.valueOf(streamMetadata.getBitrate()));
            // The bitrate line ends the block with no trailing separator.
            stringBuilder = stringBuilder.append(status);
            this.activity.trackInfoShoutcast = stringBuilder.toString();
        }
        // Artist, album and year are always blank on this path, and the URL becomes the
        // description.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getUrl();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.currentTask = null;
        this.activity.showDialog(2);
    }
}
