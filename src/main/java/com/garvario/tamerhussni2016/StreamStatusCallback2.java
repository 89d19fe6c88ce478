/*
 * Fills Audio77524's track-info fields from a stream status result and opens dialog 2 after
 * removing dialog 3. Resets of the pending item, scroll position and load task go through the
 * static helpers clearTrackInfoItem, clearTrackInfoScrollY and clearLoadTask.
 */
package com.garvario.tamerhussni2016;

final class StreamStatusCallback2 implements ExtendedInfoListener {
    final Audio77524 activity;
    final AudioItem item;

    StreamStatusCallback2(Audio77524 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    public final void onMetadataReceived(StreamMetadata streamMetadata) {
        this.activity.removeDialog(3);
        Audio77524.clearTrackInfoItem(this.activity);
        // A null result or the very instance returned by empty() counts as no metadata; then the
        // title is the item's title alone.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        } else {
            String str = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                // The song title follows one blank line, because the separator is written twice;
                // an empty song title leaves the item's title alone.
                this.activity.trackInfoTitle = this.item.getTitle() + str + str + streamMetadata.getSongTitle();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            StringBuilder stringBuilder = new StringBuilder();
            // Status 0 is offline and any other value online.
            String status = streamMetadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline);
            stringBuilder = stringBuilder.append(status).append(str);
            // The listener lines take their numbers as format arguments: current and unique
            // listeners, then peak, then max.
            status = this.activity.getString(R.string.metadata_current_listeners, Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners()));
            stringBuilder = stringBuilder.append(status).append(str);
            status = this.activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamMetadata.getPeakListeners()));
            stringBuilder = stringBuilder.append(status).append(str);
            status = this.activity.getString(R.string.metadata_max_listeners, Integer.valueOf(streamMetadata.getMaxListeners()));
            stringBuilder = stringBuilder.append(status).append(str);
            status = this.activity.getString(R.string.metadata_bitrate, Integer.valueOf(streamMetadata.getBitrate()));
            // The last line, bitrate, gets no separator after it.
            stringBuilder = stringBuilder.append(status);
            this.activity.trackInfoShoutcast = stringBuilder.toString();
        }
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getUrl();
        Audio77524.clearTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        // The load task is cleared before showDialog(2) is called.
        Audio77524.clearLoadTask(this.activity);
        this.activity.showDialog(2);
    }
}
