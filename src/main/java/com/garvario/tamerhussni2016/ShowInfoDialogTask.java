package com.garvario.tamerhussni2016;

final class ShowInfoDialogTask implements Runnable {
    final Audio77523 activity;
    final AudioItem item;

    ShowInfoDialogTask(Audio77523 audio77523, AudioItem audioItem) {
        this.activity = audio77523;
        this.item = audioItem;
    }

    /**
     * Shows the info dialog with only the item title and URL, with no metadata lookup.
     */
    public final void run() {
        this.activity.removeDialog(3);
        Audio77523.resetTrackInfo(this.activity);
        // The dialog is updated here before the fields are set; showDialog at the end shows the
        // new values.
        Audio77523.updateTrackInfoDialog(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoUrl = this.item.getUrl();
        Audio77523.refreshTrackInfoView(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
