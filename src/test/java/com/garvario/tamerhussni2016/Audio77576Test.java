/*
 * Runs the Audio77576 screen with its playlist manager, audio service and cache service under
 * Robolectric. The @Before method launches a screen and runs the services it started, so each test
 * begins with the state that launch leaves, one PLAYLIST_EXPANDED broadcast included. Tests then
 * drive the screen, the manager or a service connection directly and check rows, views, the
 * manager's stored status, cache flags or counts of broadcasts. Service connections are called
 * with a ServiceBinder around the host's service instance, as if the service had just bound, and
 * await() covers work that ends on a background task.
 */
package com.garvario.tamerhussni2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Audio77576 with its services, with SystemHost in the system's part. */
@RunWith(RobolectricTestRunner.class)
public class Audio77576Test {
    /**
     * The screen's own playlist id; the adoption test checks that only a service list under this
     * id replaces the screen's list.
     */
    private static final String ID = "Audio77576/playlist_511355_499528_77576";

    private SystemHost host;
    private Audio77576 screen;

    @Before
    public void launch() throws Exception {
        host = new SystemHost();
        screen = Robolectric.buildActivity(Audio77576.class).setup().get();
        // LOAD finds no saved file, so the screen has the list expanded and saved.
        host.runStartedServices();
    }

    private static String title(ListAdapter adapter, int index) {
        return ((AudioItem) adapter.getItem(index)).getTitle();
    }

    /**
     * Counts recorded broadcasts whose action equals the given one exactly, across the whole test.
     */
    private long sent(String action) {
        return shadowOf(host.app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    /** Waits for a screen's AsyncTask, whose result comes back through the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms bound the wait at about five seconds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            SystemHost.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Playlist assets(String id, String... files) {
        // Every track is typed asset; the file names are passed both as files and as titles, so
        // each track's title is its file name.
        String[] types = new String[files.length];
        java.util.Arrays.fill(types, "asset");
        return new PlaylistExpander(screen).setId(id).setTracks(files, files, new String[0], types).build();
    }

    @Test
    public void showsTheExpandedPlaylistAndPlaysARow() throws Exception {
        ListAdapter rows = screen.getListAdapter();
        assertEquals(6, rows.getCount());
        assertEquals("Harbour Lights", title(rows, 0));
        assertEquals("Night Train", title(rows, 5));
        assertEquals(PlaylistStatus.SAVED, Audio77576_PlaylistManager.getStatus(screen));

        // Row 4 is the fifth track; playing it puts its title in the track title view.
        shadowOf(screen.getListView()).performItemClick(4);
        host.runStartedServices();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals("Paper Boat", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());

        // The time blinks only while paused.
        screen.findViewById(R.id.pause).performClick();
        host.runStartedServices();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.INVISIBLE, screen.currentTimeView.getVisibility());
        screen.findViewById(R.id.play).performClick();
        host.runStartedServices();
        assertEquals(View.VISIBLE, screen.currentTimeView.getVisibility());
    }

    @Test
    public void savedListIsExpandedAgainOnceStaleAndLoadedWhileFresh() throws Exception {
        String expanded = "com.garvario.tamerhussni2016.Audio77576.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
        // One expansion so far, the one from launch.
        assertEquals(1, sent(expanded));
        Application app = host.app;
        Intent load = new Intent("com.garvario.tamerhussni2016.Audio77576.PlaylistManager.action.LOAD", null, app,
                Audio77576_PlaylistManager.class);
        load.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", "Audio77576_playlist.json");
        // A limit of one millisecond, which the saved copy will have passed by the time this LOAD
        // runs.
        load.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 1L);
        // The saved copy grows older than the millisecond this LOAD accepts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Real time moves on by 10 ms as well as the looper's clock, so the copy is older than 1
        // ms by either clock.
        Thread.sleep(10);
        app.startService(load);
        host.runStartedServices();
        // The stale copy caused a second expansion, and the new list was saved.
        assertEquals(2, sent(expanded));
        assertEquals(PlaylistStatus.SAVED, Audio77576_PlaylistManager.getStatus(screen));

        // A new screen's own LOAD finds the fresh copy and loads it, so the expansion count stays
        // at two.
        Audio77576 next = Robolectric.buildActivity(Audio77576.class).setup().get();
        host.runStartedServices();
        assertEquals(6, next.getListAdapter().getCount());
        assertEquals(2, sent(expanded));
    }

    @Test
    public void serviceListIsAdoptedOnlyWhenItIsThisScreens() {
        AudioService service = host.get(AudioService.class);
        // A connection for the screen, called by hand instead of through a real bind.
        AudioServiceConnection2 connection = new AudioServiceConnection2(screen);
        Playlist own = screen.playlist;
        // A list under another screen's id, which the screen must ignore.
        service.setPlaylist(assets("Audio77518/playlist_511355_499528_77518", "elsewhere.ogg"));
        connection.onServiceConnected(null, new ServiceBinder(service));
        assertSame(own, screen.playlist);

        // A one-row list under this screen's id, which replaces the screen's list and its rows.
        Playlist same = assets(ID, "harbour_lights.ogg");
        service.setPlaylist(same);
        connection.onServiceConnected(null, new ServiceBinder(service));
        assertSame(same, screen.playlist);
        assertEquals(1, screen.getListAdapter().getCount());
    }

    @Test
    public void cacheSyncKeepsTheFinishedFlagOnlyWhileTheFileExists() throws Exception {
        AudioCacheService cache = host.get(AudioCacheService.class);
        String kept = "http://localhost:8765/Audio77576/remote.ogg";
        // This file exists in the cache dir; gone.ogg below is never created, so only its path is
        // stored.
        File file = new File(screen.getCacheDir(), "remote.ogg");
        assertTrue(file.createNewFile());
        cache.setPath(kept, file.getPath());
        cache.setFinished(kept, true);
        String gone = "quiet_field.ogg";
        cache.setPath(gone, new File(screen.getCacheDir(), "gone.ogg").getPath());
        cache.setFinished(gone, true);

        // The screen's cache connection starts the cache-sync task.
        new CacheServiceConnection6(screen).onServiceConnected(null, new ServiceBinder(cache));
        // Waits for the background sync to clear the flag of the missing file; the existing file
        // keeps its flag.
        await(() -> !cache.isCached(gone));
        assertTrue(cache.isCached(kept));
    }

    @Test
    public void trackInfoOfAnAssetShowsItsTitleAndDescription() throws Exception {
        // Group 6 asks for track info and item 0 names the first row.
        RoboMenuItem info = new RoboMenuItem(0);
        info.setGroupId(6);
        screen.onContextItemSelected(info);
        // showingTrackInfo turns true once the info task's result has been shown.
        await(() -> screen.showingTrackInfo);
        assertEquals("Harbour Lights",
                ((TextView) screen.trackInfoView.findViewById(R.id.title_text)).getText().toString());
        assertEquals("harbour_lights.ogg",
                ((TextView) screen.trackInfoView.findViewById(R.id.description_text)).getText().toString());
    }
}
