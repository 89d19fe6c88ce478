package com.garvario.tamerhussni2016;

/**
 * Shows the track-info dialog with only the item's title and URL, for when no metadata is
 * available.
 */
final class TrackInfoFallback implements Runnable
{
    final Audio77583   activity;
    final AudioItem    item;

    TrackInfoFallback( Audio77583   activity,
                       AudioItem    item )
    {
        this.activity    = activity;
        this.item        = item;
    }

    @Override
    public final void run()
    {   activity.removeDialog( 3 );

        activity.cancelTrackInfoToast();
        // Old dialogs are removed before the fields change, so no stale dialog shows the new
        // values.
        activity.removeTrackInfoDialogs();

        activity.trackInfoTitle     = item.getTitle();
        activity.trackInfoArtist    = "";
        activity.trackInfoAlbum     = "";
        activity.trackInfoYear      = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl       = item.getUrl();

        // The scroll position is computed after every field is set.
        activity.computeTrackInfoScrollY();
        activity.showingTrackInfo = true;

        activity.showDialog( 2 );
    }
}
