/*
 * Handles the metadata of a stream for Audio77586. It removes progress dialog 3 and writes the
 * title, stream text and URL into the activity's fields. Then it clears itemLoadTask and shows
 * dialog 2 built from those fields.
 */
package com.garvario.tamerhussni2016;

final class StreamInfoCallbackLite extends Object implements ExtendedInfoListener
{
    final Audio77586 activity;
    final AudioItem item;

    StreamInfoCallbackLite( Audio77586   activity,
                            AudioItem    item )
    {
        super();

        this.activity    = activity;
        this.item        = item;
    }

    @Override
    public final void onMetadataReceived( StreamMetadata metadata )
    {
        activity.removeDialog( 3 );

        activity.trackInfoItem = null;

        // Null or the empty metadata object gives a plain item title and no stream text.
        if ( ( metadata == null ) || ( metadata == StreamMetadata.empty() ) )
        {   activity.trackInfoTitle     = item.getTitle();
            activity.trackInfoShoutcast = "";   // Don't show shoutcast info
        }
        else
        {   final String name = System.getProperty( "line.separator" );
            final String status;

            // Status 0 selects the offline string; any other value the online one.
            if ( metadata.getStatus() != 0 )
                status = activity.getString( R.string.metadata_status_online );
            else
                status = activity.getString( R.string.metadata_status_offline );

            // Example: item title "Radio X" and song "Track Y" give "Radio X", an empty line,
            // "Track Y"; an empty song title leaves just "Radio X".
            if ( metadata.getSongTitle().length() > 0 )
                activity.trackInfoTitle = item.getTitle() + name + name + metadata.getSongTitle();
            else
                activity.trackInfoTitle = item.getTitle();

            // Builds five lines of listener and bitrate figures, each line filled in from a format
            // string resource.
            activity.trackInfoShoutcast = status + name +
                                     activity.getString( R.string.metadata_current_listeners,
                                                         metadata.getCurrentListeners(), metadata.getUniqueListeners() ) + name +
                                     activity.getString( R.string.metadata_peak_listeners, metadata.getPeakListeners() ) + name +
                                     activity.getString( R.string.metadata_max_listeners,  metadata.getMaxListeners() ) + name +
                                     activity.getString( R.string.metadata_bitrate,        metadata.getBitrate() );
        }

        // Blanked because stream metadata supplies none of them, so values from a previous item
        // cannot show.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum  = "";
        activity.trackInfoYear   = "";

        activity.trackInfoDescription = item.getUrl();

        // Resetting the scroll offset lets the new dialog start at the top, and the flag marks the
        // info dialog as showing.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;

        // The finished info task is cleared before dialog 2 is built from the fields just set.
        activity.itemLoadTask = null;
        activity.showDialog( 2 );
    }
}
