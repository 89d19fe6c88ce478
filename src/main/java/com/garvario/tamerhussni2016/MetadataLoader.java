/*
 * Reads tag metadata from an asset file descriptor on a background thread and delivers a
 * TrackInfo2 to a callback on the main thread. doInBackground passes its parameters to
 * extractMetadata. onPostExecute hands the result to the listener unless the task was cancelled.
 * onCancelled drops the listener, so no callback follows a cancel.
 */
package com.garvario.tamerhussni2016;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoader extends AsyncTask implements CurrentTask {
    private MetadataCallback2 listener;

    public MetadataLoader(MetadataCallback2 metadataCallback2) {
        this.listener = metadataCallback2;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return extractMetadata((AssetFileDescriptor[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {

        TrackInfo2 metadata = (TrackInfo2) result;
        // Both checks are needed: cancellation alone stops delivery, and a listener cleared by
        // onCancelled is never called.
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(metadata);
        }
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    /**
     * Only params[0] is read, so at least one element must be passed. A null first element returns
     * the empty result without setting any data source.
     */
    private static TrackInfo2 extractMetadata(AssetFileDescriptor... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (params[0] != null) {

            try {

                AssetFileDescriptor afd = params[0];
                // The offset and length limit reading to this asset's byte range within the
                // underlying file.
                retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                // The artist falls back to the album-artist tag when the artist tag is absent;
                // both may be null.
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                        ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                        : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                // The duration comes back as a string of milliseconds, for example "215000" for
                // 3:35, and is passed on unparsed.
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                MetadataBuilder builder = new MetadataBuilder();
                return builder.setTitle(title)
                        .setArtist(artist)
                        .setAlbum(album)
                        .setYear(year)
                        .setDuration(duration)
                        .setGenre(genre)
                        .build();
            } catch (IllegalArgumentException e) {
                // Any runtime failure while reading, including a rejected data source, is printed,
                // and the method falls through to the empty result.
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    // The retriever is released whether reading succeeded or failed.
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return TrackInfo2.empty();


    }
}
