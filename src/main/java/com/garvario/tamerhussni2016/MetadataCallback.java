package com.garvario.tamerhussni2016;

final class MetadataCallback implements MetadataCallback2 {
    final Audio77523 activity;
    final AudioItem item;

    MetadataCallback(Audio77523 audio77523, AudioItem audioItem) {
        this.activity = audio77523;
        this.item = audioItem;
    }

    /**
     * A null result still opens the dialog, with only the title and URL filled in.
     */
    public final void onMetadataReceived(TrackInfo2 trackInfo2) {
        this.activity.removeDialog(3);
        Audio77523.resetTrackInfo(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        if (trackInfo2 != null) {
            this.activity.trackInfoArtist = trackInfo2.getArtist();
            this.activity.trackInfoAlbum = trackInfo2.getAlbum();
            this.activity.trackInfoYear = trackInfo2.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // File metadata never carries stream details, so that field is always blanked.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoUrl = this.item.getUrl();
        Audio77523.refreshTrackInfoView(this.activity);
        this.activity.showingTrackInfo = true;
        Audio77523.updateTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
