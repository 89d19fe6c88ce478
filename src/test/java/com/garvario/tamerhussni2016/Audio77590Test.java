/*
 * Drives the Audio77590 screen through Robolectric and checks what follows: the list, the play and
 * pause controls, the playlist manager's broadcasts and the download cache. A SystemHost, created
 * anew in setUp, runs the services the screen starts. Each test opens the screen with the full
 * activity setup and acts on it by a list click, a button, the options menu or a context item. It
 * then runs the started services or idles the main looper, so results posted back reach the screen
 * before the asserts. Broadcast checks note how many intents were already sent and read only the
 * later ones.
 */
package com.garvario.tamerhussni2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Audio77590Test {
    /**
     * Prefix of every playlist manager action; managerBroadcasts keeps only actions that start
     * with it.
     */
    private static final String MANAGER = "com.garvario.tamerhussni2016.Audio77590.PlaylistManager.";
    /**
     * The remote entry of the expanded list, which the context-item tests address as row 2.
     */
    private static final String REMOTE = "http://localhost:8765/Audio77590/remote.ogg";
    private SystemHost host;

    @Before
    public void setUp() {
        // The screen's tasks (cache sync, track info) run at once; their results still go by the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = new SystemHost();
    }

    private ActivityController<Audio77590> open() throws Exception {
        // setup() takes the activity through create, start, resume and visible; the services it
        // starts are run only by the next line, so callers get a screen whose list is already
        // filled.
        ActivityController<Audio77590> controller = Robolectric.buildActivity(Audio77590.class).setup();
        host.runStartedServices();
        return controller;
    }

    private static boolean shows(Audio77590 screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The group id selects the context action (6 track info, 13 cancel download, 18 reset
     * position, as the tests use them) and the row index goes in as the item id.
     */
    private static RoboMenuItem contextItem(int group, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        return item;
    }

    /** The playlist manager's broadcasts sent since the first ones, by their last name part. */
    private List<String> managerBroadcasts(int from) {
        List<String> names = new ArrayList<String>();
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        for (Intent intent : sent.subList(from, sent.size())) {
            if (intent.getAction().startsWith(MANAGER)) {
                names.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        }
        return names;
    }

    /** Opened as the launcher opens it: the M3U entry expanded, a row played, paused and played on. */
    @Test
    public void showsItsExpandedListPlaysARowAndBlinksOnlyWhilePaused() throws Exception {
        Audio77590 screen = open().get();
        assertEquals(6, screen.getListAdapter().getCount());
        assertEquals("Maple Stair", ((AudioItem) screen.getListAdapter().getItem(4)).getTitle());
        // Row 4 of the six is a track from the expanded M3U entry; the click only queues the audio
        // service intent, which the next line runs before playback is checked.
        shadowOf(screen.getListView()).performItemClick(4);
        host.runStartedServices();
        assertTrue(host.get(AudioService.class).isPlaying());
        assertEquals("Maple Stair", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        assertTrue(shows(screen, R.id.pause));
        assertFalse(shows(screen, R.id.play));

        screen.findViewById(R.id.pause).performClick();
        host.runStartedServices();
        assertTrue(shows(screen, R.id.play));
        // Right after the pause the elapsed time is hidden, and 500 ms of looper time later it
        // shows again: that toggle is the blink.
        assertFalse(shows(screen, R.id.time_current));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shows(screen, R.id.time_current));

        screen.findViewById(R.id.play).performClick();
        host.runStartedServices();
        // While playing, the same 500 ms leave both the pause button and the elapsed time shown,
        // so the blink has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shows(screen, R.id.pause));
        assertTrue(shows(screen, R.id.time_current));
    }

    /** The list saved on stop is loaded while it is fresh; a stale one is expanded and saved again. */
    @Test
    public void restartedItLoadsItsSavedListAndExpandsAStaleOneAgain() throws Exception {
        ActivityController<Audio77590> controller = open();
        // Stopping saves the list through the playlist manager; those services run before the
        // count is taken, so that save is not among the broadcasts checked below.
        controller.pause().stop();
        host.runStartedServices();
        int sent = shadowOf(host.app).getBroadcastIntents().size();
        controller.restart();
        host.runStartedServices();
        // A fresh saved list is loaded and saved again, with no PLAYLIST_EXPANDED step in between.
        assertEquals(Arrays.asList("PLAYLIST_LOADED", "PLAYLIST_SAVED"), managerBroadcasts(sent));
        assertEquals(6, controller.get().getListAdapter().getCount());

        // After at least 5 ms the saved file is older than the 1 ms maximum age given below, so
        // the load must report it stale.
        Thread.sleep(5);
        sent = shadowOf(host.app).getBroadcastIntents().size();
        // Sent straight to the manager service, not through the screen, with a file name and a
        // maximum age of 1 ms.
        Intent load = new Intent(MANAGER + "action.LOAD", null, host.app, Audio77590_PlaylistManager.class);
        load.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", "Audio77590_playlist.json");
        load.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 1L);
        host.app.startService(load);
        host.runStartedServices();
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"),
                managerBroadcasts(sent));
        // The first broadcast after the mark is read as the not-loaded one; its STATUS extra names
        // the reason.
        Intent notLoaded = shadowOf(host.app).getBroadcastIntents().get(sent);
        assertEquals("STALE", notLoaded.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS"));
        assertEquals(6, controller.get().getListAdapter().getCount());
    }

    /** Its written cache-sync task runs after a refresh: a flag without file and a stale PLAYING go. */
    @Test
    public void refreshSyncsTheCacheWithTheList() throws Exception {
        Audio77590 screen = open().get();
        AudioCacheService cache = host.get(AudioCacheService.class);
        // A PLAYING status and a finished flag with no file behind them; after the refresh the
        // asserts expect the entry not cached and STOPPED.
        cache.setStatus(REMOTE, CacheState.PLAYING);
        cache.setFinished(REMOTE, true);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
        host.runStartedServices();
        assertFalse(cache.isCached(REMOTE));
        assertEquals(CacheState.STOPPED, cache.getStatus(REMOTE));
    }

    /** Context item 13 cancels the row's download (the entry stays); item 18 resets its saved position. */
    @Test
    public void contextItemsCancelTheDownloadAndResetTheSavedPosition() throws Exception {
        Audio77590 screen = open().get();
        AudioCacheService cache = host.get(AudioCacheService.class);
        cache.setStatus(REMOTE, CacheState.DOWNLOADING);
        cache.setItemPosition(REMOTE, 1500);

        // Group 13 on row 2 sends a downloader CANCEL, which the next line takes off the queue
        // without running it, so the entry and its 1500 ms position stay.
        screen.onContextItemSelected(contextItem(13, 2));
        Intent cancel = shadowOf(host.app).getNextStartedService();
        assertEquals("com.garvario.tamerhussni2016.FileDownloader.action.CANCEL", cancel.getAction());
        assertEquals(REMOTE, cancel.getStringExtra("com.garvario.tamerhussni2016.extra.FROM_URI"));
        assertTrue(cache.hasItem(REMOTE));
        assertEquals(1500, cache.getItem(REMOTE).position);

        screen.onContextItemSelected(contextItem(18, 2));
        // Resetting zeroes only the saved position; the DOWNLOADING status is left alone.
        assertEquals(0, cache.getItem(REMOTE).position);
        assertEquals(CacheState.DOWNLOADING, cache.getStatus(REMOTE));
    }

    /** The info dialog's description row shows the track's location. */
    @Test
    public void trackInfoOfABundledTrack() throws Exception {
        Audio77590 screen = open().get();
        screen.onContextItemSelected(contextItem(6, 0));
        // Idles until the track-info result posted to the looper has built the dialog.
        SystemHost.idle();
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("Amber Lantern", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("amber_lantern.ogg", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }
}
