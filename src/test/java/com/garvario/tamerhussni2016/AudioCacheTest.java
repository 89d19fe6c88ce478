/*
 * Exercises AudioCacheService against a local MediaServer on a free port, with external storage
 * reported as mounted. The cache queues work as started services; runStartedServices plays the
 * system's part, running each queued intent on FileDownloader, AudioCacheSaver or AudioCacheLoader
 * and idling the main looper between them. Tests check cache status, file presence, broadcasts and
 * saved positions after downloads, refusals, cancels, deletes and cache switches. The cancel test
 * instead starts FileDownloader on its own worker thread and polls with await, because the stream
 * there never ends by itself.
 */
package com.garvario.tamerhussni2016;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The download cache, with the test in the system's part: it runs the started services. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {

    private MediaServer server;
    private String host;
    private Application app;
    private AudioCacheService cache;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, read back into host for every URL.
        server = MediaServer.start(0);
        host = "http://localhost:" + server.getPort();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // Only created, never bound; tests call its methods on the instance directly.
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs every started service on a copy of its intent that went through a Parcel, as the system does. */
    private void runStartedServices() {
        Intent sent;
        while ((sent = shadowOf(app).getNextStartedService()) != null) {
            // Writing to a Parcel and reading back unmarshals the extras as they would arrive from
            // another process, so a value that only survives in memory would fail here.
            Parcel parcel = Parcel.obtain();
            sent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent intent = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            // Extras carry the app's own Parcelable classes, which the default loader cannot
            // resolve.
            intent.setExtrasClassLoader(AudioCacheMap.class.getClassLoader());
            // The short class name picks the service; any name not ending in FileDownloader or
            // AudioCacheSaver goes to AudioCacheLoader.
            String service = intent.getComponent().getShortClassName();
            if (service.endsWith("FileDownloader")) {
                Robolectric.buildIntentService(FileDownloader.class, intent).get().onHandleIntent(intent);
            } else if (service.endsWith("AudioCacheSaver")) {
                Robolectric.buildIntentService(AudioCacheSaver.class, intent).get().onHandleIntent(intent);
            } else {
                Robolectric.buildIntentService(AudioCacheLoader.class, intent).get().onHandleIntent(intent);
            }
            // Delivers status changes the service posted to the main looper before the next intent
            // is taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 seconds in all, idling the looper each
     * round; it fails only if the condition is still false at the end.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private String download(String url) {
        // The request returns true and leaves the entry QUEUED until the downloader actually runs.
        assertTrue(cache.downloadFile(url, false, false));
        assertEquals(CacheState.QUEUED, cache.getStatus(url));
        runStartedServices();
        return cache.getPath(url);
    }

    @Test
    public void downloadEndsDownloadedWithTheFileInPlace() throws Exception {
        String url = host + "/Audio77518/remote.ogg";
        String path = download(url);
        assertEquals(CacheState.DOWNLOADED, cache.getStatus(url));
        assertTrue(cache.isCached(url));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/media/Audio77518/remote.ogg")),
                Files.readAllBytes(new File(path).toPath()));
        // Keeps only cache status broadcasts and reduces to the last of them, which must carry
        // DOWNLOADED and the URL.
        Intent last = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getAction().endsWith("AudioCache.broadcast.STATUS_CHANGE"))
                .reduce((first, second) -> second).get();
        assertEquals("DOWNLOADED", last.getStringExtra("com.garvario.tamerhussni2016.extra.STATUS"));
        assertEquals(url, last.getStringExtra("com.garvario.tamerhussni2016.extra.FILE"));
    }

    @Test
    public void htmlPageIsRefusedWithAnError() {
        // The stream's status page is text/html.
        String url = host + "/7.html";
        String path = download(url);
        assertEquals(CacheState.ERROR, cache.getStatus(url));
        // The refused download leaves no file at the cache path.
        assertFalse(new File(path).exists());
    }

    @Test
    public void cancelledDownloadEndsCancelled() throws Exception {
        // The live stream does not end by itself.
        String url = host + "/live";
        assertTrue(cache.downloadFile(url, false, false));
        // The downloader's own worker thread runs the download; the cancel arrives while it runs.
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class).create().get();
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        await(() -> cache.getStatus(url) == CacheState.DOWNLOADING);
        cache.cancelDownload(url);
        // The CANCEL intent the cache just queued goes to the same downloader instance with start
        // id 2 while start id 1 is still downloading.
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        await(() -> cache.getStatus(url) == CacheState.CANCELLED);
        assertFalse(cache.isCached(url));
        assertFalse(new File(cache.getPath(url)).exists());
    }

    @Test
    public void deleteRemovesTheFileAndResetsTheEntry() throws Exception {
        String url = host + "/Audio77519/remote.ogg";
        String path = download(url);
        assertTrue(cache.deleteItem(url));
        // Deletion finishes asynchronously, so the test waits before checking the file and the
        // reset READY status.
        await(() -> !cache.isCached(url));
        assertFalse(new File(path).exists());
        assertEquals(CacheState.READY, cache.getStatus(url));
        assertEquals("com.garvario.tamerhussni2016.AudioCache.broadcast.DELETED",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void switchingCachesSavesAndLoadsStatesAndPositions() {
        String url = host + "/audio/track4.mp3";
        // Each switch queues saver or loader work, run right after, so the entry states of one
        // cache file do not reach another.
        cache.switchCache("Audio77518_cache.dat");
        runStartedServices();
        cache.setStatus(url, CacheState.PAUSED);
        cache.setItemPosition(url, 4200);
        cache.setFinished(url, true);
        cache.switchCache("Audio77519_cache.dat");
        runStartedServices();
        // The second cache file has no entry for this URL.
        assertFalse(cache.hasItem(url));
        cache.switchCache("Audio77518_cache.dat");
        runStartedServices();
        // Switching back restores the PAUSED status, the 4200 ms position and the finished flag.
        assertEquals(CacheState.PAUSED, cache.getStatus(url));
        assertEquals(4200, cache.getItem(url).position);
        assertTrue(cache.isCached(url));
    }
}
