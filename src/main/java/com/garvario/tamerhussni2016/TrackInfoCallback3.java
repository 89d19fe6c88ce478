/*
 * Fills the activity's track info fields from a loaded tag record, then replaces progress dialog 3
 * with info dialog 2. The title and URL always come from the item; only artist, album and year
 * come from the record.
 */
package com.garvario.tamerhussni2016;

final class TrackInfoCallback3 implements MetadataCallback2
{
    final Audio77583   activity;
    final AudioItem    item;

    TrackInfoCallback3( Audio77583   activity,
                      AudioItem    item )
    {
        this.activity    = activity;
        this.item        = item;
    }

    @Override
    public final void onMetadataLoaded( TrackInfo2 info )
    {   activity.removeDialog( 3 );

        activity.trackInfoItem = null;

        activity.trackInfoTitle = item.getTitle();

        // A null record still shows the dialog, with artist, album and year blank rather than left
        // over from an earlier item.
        if ( info != null )
        {   activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum  = info.getAlbum();
            activity.trackInfoYear   = info.getYear();
        }
        else
        {   activity.trackInfoArtist = "";
            activity.trackInfoAlbum  = "";
            activity.trackInfoYear   = "";
        }

        activity.trackInfoShoutcast = "";   // Don't show SC info

        activity.trackInfoDescription = item.getUrl();   // url

        // ScrollRunnable2 scrolls to this offset, so 0 opens the dialog at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;

        // The finished info task is cleared before dialog 2 is shown from the fields just set.
        activity.backgroundTask = null;

        activity.showDialog( 2 );
    }
}
