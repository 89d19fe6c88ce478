package com.garvario.tamerhussni2016;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads tag metadata from a remote file, given its URL, on a background thread and hands the
 * result to the listener on the UI thread; TrackInfo2.empty() when it cannot be read.
 */
final class NetworkLoadTask extends AsyncTask<String, Void, TrackInfo2> implements CurrentTask {
    private MetadataCallback2 listener;

    NetworkLoadTask(MetadataCallback2 metadataCallback2) {
        this.listener = metadataCallback2;
    }

    @Override
    protected TrackInfo2 doInBackground(String... urls) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The map overload is used for a remote URL; the map is empty, so no extra headers are
            // sent.
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            // Falls back to the album artist when the file has no artist tag.
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            return new MetadataBuilder()
                    .setArtist(artist != null
                            ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .build();
        } catch (RuntimeException e) {
            // setDataSource throws IllegalArgumentException for a source it cannot open, which
            // gives empty info.
            e.printStackTrace();
            return TrackInfo2.empty();
        } finally {
            try {
                // Released after a failure too. release() declares IOException, so it is caught to
                // keep the finally block from throwing.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo2 result) {
        if (listener != null) {
            listener.onMetadataLoaded(result);
        }
    }

    @Override
    protected void onCancelled() {
        // A cancelled task's screen may have gone: no result reaches it.
        listener = null;
    }
}
