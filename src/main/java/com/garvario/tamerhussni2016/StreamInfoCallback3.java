/*
 * Fills the activity's track info fields from the metadata of a stream, then replaces progress
 * dialog 3 with info dialog 2. Clearing trackInfoItem and backgroundTask marks the lookup as
 * finished.
 */
package com.garvario.tamerhussni2016;

final class StreamInfoCallback3 implements ExtendedInfoListener
{
    final Audio77583   activity;
    final AudioItem    item;

    StreamInfoCallback3( Audio77583   activity,
                         AudioItem    item )
    {
        this.activity    = activity;
        this.item        = item;
    }

    @Override
    public final void onMetadataReceived( StreamMetadata metadata )
    {   activity.removeDialog( 3 );

        activity.trackInfoItem = null;

        // Null or the shared empty metadata keeps only the item title and leaves the stream text
        // blank.
        if ( ( metadata == null ) || ( metadata == StreamMetadata.empty() ) )
        {   activity.trackInfoTitle     = item.getTitle();
            activity.trackInfoShoutcast = "";   // Don't show shoutcast info
        }
        else
        {   final String name   = System.getProperty( "line.separator" );
            final String status;

            // A nonzero status reads as online and zero as offline.
            if ( metadata.getStatus() != 0 )
                status = activity.getString( R.string.metadata_status_online );
            else
                status = activity.getString( R.string.metadata_status_offline );

            // With a song title, the title becomes the item title, a blank line, then the song,
            // e.g. "Radio X", an empty line, "Track Y".
            if ( metadata.getSongTitle().length() > 0 )
                activity.trackInfoTitle     = item.getTitle() + name + name + metadata.getSongTitle();
            else
                activity.trackInfoTitle     = item.getTitle();

            // Five lines joined by the platform line separator: status, current and unique
            // listeners, peak, maximum and bitrate.
            activity.trackInfoShoutcast = status + name +
                                     activity.getString( R.string.metadata_current_listeners,
                                                         metadata.getCurrentListeners(), metadata.getUniqueListeners() ) + name +
                                     activity.getString( R.string.metadata_peak_listeners, metadata.getPeakListeners() ) + name +
                                     activity.getString( R.string.metadata_max_listeners,  metadata.getMaxListeners() ) + name +
                                     activity.getString( R.string.metadata_bitrate,        metadata.getBitrate() );
        }

        // Stream metadata has no artist, album or year, so these are blanked to hide any earlier
        // item's values.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum  = "";
        activity.trackInfoYear   = "";

        activity.trackInfoDescription = item.getUrl();       // url

        // The scroll position is reset after all the text fields are set, and the flag is
        // raised before dialog 2 is shown.
        activity.trackInfoScrollY = 0;
        // DialogClickListener and DismissCancelListener lower this flag again when dialog 2 is
        // clicked or cancelled.
        activity.showingTrackInfo = true;

        // The finished info task is cleared before dialog 2 is shown from the current fields.
        activity.backgroundTask = null;

        activity.showDialog( 2 );
    }
}
