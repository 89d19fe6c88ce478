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

        activity.trackInfoItem = null;
        // The info task is cleared before the fields change.
        activity.backgroundTask = null;

        activity.trackInfoTitle     = item.getTitle();
        activity.trackInfoArtist    = "";
        activity.trackInfoAlbum     = "";
        activity.trackInfoYear      = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getUrl();

        // The scroll position is reset after every field is set.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;

        activity.showDialog( 2 );
    }
}
