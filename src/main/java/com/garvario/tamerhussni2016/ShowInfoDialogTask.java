/*
 * Opens dialog 2 for an item using only its title and URL. It removes dialog 3, clears the pending
 * item and task, blanks artist, album, year and shoutcast text, and resets the scroll to 0, all
 * before showDialog.
 */
package com.garvario.tamerhussni2016;

final class ShowInfoDialogTask implements Runnable {
    final Audio77522 activity;
    final AudioItem item;

    ShowInfoDialogTask(Audio77522 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    public final void run() {
        this.activity.removeDialog(3);
        this.activity.pendingTrackItem = null;
        this.activity.currentTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getUrl();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
