/*
 * Receives the result of a track-metadata load for one item. It removes dialog 3, clears
 * pendingTrackItem and currentTask, fills the track-info fields from the result and the item, and
 * opens dialog 2.
 */
package com.garvario.tamerhussni2016;

final class MetadataCallback implements MetadataCallback2 {
    final Audio77522 activity;
    final AudioItem item;

    MetadataCallback(Audio77522 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    public final void onMetadataLoaded(TrackInfo2 trackInfo2) {
        this.activity.removeDialog(3);
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year set to empty strings.
        if (trackInfo2 != null) {
            this.activity.trackInfoArtist = trackInfo2.getArtist();
            this.activity.trackInfoAlbum = trackInfo2.getAlbum();
            this.activity.trackInfoYear = trackInfo2.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        // The item's URL fills the description, the shoutcast text is always empty here, and the
        // scroll position restarts at 0.
        this.activity.trackInfoDescription = this.item.getUrl();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.currentTask = null;
        this.activity.showDialog(2);
    }
}
