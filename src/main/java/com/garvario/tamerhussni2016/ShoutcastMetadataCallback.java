/*
 * Fills the activity's track info fields from received stream metadata, then shows dialog 2. With
 * metadata, the current song is appended to the title and a status block is built: online state,
 * current and unique listeners, peak, maximum and bitrate. Missing or empty metadata leaves only
 * the item title and no status text. In both cases artist, album and year are blank, and the
 * description is the item's URL.
 */
package com.garvario.tamerhussni2016;

final class ShoutcastMetadataCallback
    implements ExtendedInfoListener
{

    final AudioItem item;
    final Audio77521 audio;

    @Override
    public final void onMetadataReceived(StreamMetadata streammetadata)
    {
        audio.removeDialog(3);
        Audio77521.clearTrackInfoItem(audio);
        // StreamMetadata.empty() is compared by reference, so only that exact instance counts as
        // no metadata.
        if(streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            String s = System.getProperty("line.separator");
            // Example: item title "Radio X" and song "Song A" give "Radio X", two line separators,
            // then "Song A". An empty song title leaves just the item title.
            if(streammetadata.getSongTitle().length() > 0)
                audio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getSongTitle()).toString();
            else
                audio.trackInfoTitle = item.getTitle();
            // A status of 0 selects the offline text; any other value selects online. The
            // remaining lines are each joined with the line separator.
            audio.trackInfoShoutcast = (new StringBuilder()).append(streammetadata.getStatus() == 0 ? audio.getString(R.string.metadata_status_offline) : audio.getString(R.string.metadata_status_online)).append(s).append(audio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            })).append(s).append(audio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streammetadata.getPeakListeners())
            })).append(s).append(audio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streammetadata.getMaxListeners())
            })).append(s).append(audio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streammetadata.getBitrate())
            })).toString();
        } else
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getUrl();
        // The saved scroll offset is reset so the new info starts at the top.
        Audio77521.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        Audio77521.clearCurrentTask(audio);
        audio.showDialog(2);
    }

    ShoutcastMetadataCallback(Audio77521 audio, AudioItem audioitem)
    {
        this.audio = audio;
        item = audioitem;
    }
}
