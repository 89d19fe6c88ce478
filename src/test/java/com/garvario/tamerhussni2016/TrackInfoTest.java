package com.garvario.tamerhussni2016;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    private StreamMetadata status;
    private TrackInfo2 tags;

    /** Waits for the task's background work, then delivers its result on the main looper. */
    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void streamStatusCountsTheListenersOfTheLiveStream() throws Exception {
        MediaServer server = MediaServer.start(0);
        String live = "http://localhost:" + server.getPort() + "/live";
        HttpURLConnection listener = (HttpURLConnection) new URL(live).openConnection();
        try {
            assertTrue(listener.getInputStream().read() >= 0);
            finish(new ItemInfoTask(metadata -> status = metadata).execute(live));
        } finally {
            listener.disconnect();
            server.stop();
        }
        assertEquals(1, status.getStatus());
        assertEquals(1, status.getCurrentListeners());
        assertEquals(1, status.getUniqueListeners());
        assertEquals(1, status.getPeakListeners());
        assertEquals(32, status.getMaxListeners());
        assertEquals(32, status.getBitrate());
        assertEquals("Test tone 440 Hz", status.getSongTitle());
    }

    @Test
    public void unreachableStreamGivesTheEmptyStatus() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        finish(new ItemInfoTask(metadata -> status = metadata).execute("http://localhost:" + port + "/live"));
        assertSame(StreamMetadata.empty(), status);
    }

    @Test
    public void assetTagsFallBackToTheAlbumArtistAndAMissingTagReadsEmpty() throws Exception {
        File file = File.createTempFile("track", ".ogg");
        file.deleteOnExit();
        AssetFileDescriptor afd = new AssetFileDescriptor(
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        DataSource asset = DataSource.toDataSource(afd.getFileDescriptor(), 0, afd.getLength());
        // No artist tag: the album artist stands in.
        ShadowMediaMetadataRetriever.addMetadata(asset, METADATA_KEY_ALBUMARTIST, "Artist One");
        ShadowMediaMetadataRetriever.addMetadata(asset, METADATA_KEY_ALBUM, "Album One");
        finish(new MetadataLoader(trackInfo -> tags = trackInfo).execute(new AssetFileDescriptor[] { afd }));
        assertEquals("Artist One", tags.getArtist());
        assertEquals("Album One", tags.getAlbum());
        assertEquals("", tags.getYear());
    }
}
