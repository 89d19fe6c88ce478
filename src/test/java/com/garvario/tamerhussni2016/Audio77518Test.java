/*
 * Robolectric tests that drive the Audio77518 screen end to end; each test gets a new SystemHost,
 * and setUp makes AsyncTasks run inline so only looper idling delays their results. launch and
 * playFirstRow open the screen or click a row, then call host.runStartedServices so the playlist
 * manager and AudioService act before anything is asserted. The tests cover the expanded list and
 * playback, the pause blink, the manager's fresh and stale LOAD replies, the refresh menu's cache
 * sync and the track-info dialog.
 */
package com.garvario.tamerhussni2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Audio77518Test {
    /**
     * Action and broadcast names are built by appending "action." or "broadcast." and a name to
     * this screen's prefix; extra keys use the shared EXTRA prefix, which carries no screen name.
     */
    private static final String MANAGER = "com.garvario.tamerhussni2016.Audio77518.PlaylistManager.";
    private static final String EXTRA = "com.garvario.tamerhussni2016.PlaylistManager.extra.";

    private SystemHost host;

    @Before
    public void setUp() {
        host = new SystemHost();
        // The cache-sync and track-info tasks run at once; their results arrive through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Opens the screen; its manager finds no saved playlist, so it expands the arrays and saves. */
    private Audio77518 launch() throws Exception {
        Audio77518 screen = Robolectric.buildActivity(Audio77518.class).setup().get();
        // Services the screen started during setup do not run on their own; running them here lets
        // the manager finish expanding and saving before the caller reads the list.
        host.runStartedServices();
        return screen;
    }

    private Audio77518 playFirstRow() throws Exception {
        Audio77518 screen = launch();
        shadowOf(screen.getListView()).performItemClick(0);
        host.runStartedServices();
        return screen;
    }

    private static int visibility(Audio77518 screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheExpandedPlaylistAndPlaysARow() throws Exception {
        Audio77518 screen = playFirstRow();
        ListView list = screen.getListView();
        assertEquals(6, list.getAdapter().getCount());
        AudioItem fromList = (AudioItem) list.getAdapter().getItem(4);
        assertEquals("Second Wind", fromList.getTitle());
        assertEquals("The Test Tones", fromList.getArtist());
        assertEquals(PlaybackState.Playing, host.get(AudioService.class).getState());
        assertEquals(View.VISIBLE, visibility(screen, R.id.pause));
        assertEquals(View.GONE, visibility(screen, R.id.play));
        assertEquals("Morning Bell", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }

    @Test
    public void timeBlinksOnlyWhilePaused() throws Exception {
        Audio77518 screen = playFirstRow();
        screen.findViewById(R.id.pause).performClick();
        host.runStartedServices();
        assertEquals(View.VISIBLE, visibility(screen, R.id.play));
        // Right after pause the time is hidden, and 500 ms later it is shown again, so the blink
        // is running; after play it stays visible 500 ms on.
        assertEquals(View.INVISIBLE, visibility(screen, R.id.time_current));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, visibility(screen, R.id.time_current));

        screen.findViewById(R.id.play).performClick();
        host.runStartedServices();
        assertEquals(View.VISIBLE, visibility(screen, R.id.pause));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, visibility(screen, R.id.time_current));
    }

    private Intent runManager(String action, long maxAge) {
        // The explicit intent targets the manager class, and onHandleIntent is called directly so
        // it runs on this thread; the last broadcast recorded on the app is taken as its reply.
        Intent intent = new Intent(MANAGER + "action." + action, null, host.app, Audio77518_PlaylistManager.class);
        intent.putExtra(EXTRA + "FILENAME", "Audio77518_playlist.json");
        intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        Robolectric.buildIntentService(Audio77518_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void savedPlaylistLoadsWhileFreshAndIsStaleWhenOld() throws Exception {
        launch();
        // Clearing the static current playlist makes the LOAD below read the file launch saved;
        // its max age of 86400000 ms is one day, so that file is fresh.
        Audio77518_PlaylistManager.setCurrentPlaylist(null);
        assertEquals(MANAGER + "broadcast.PLAYLIST_LOADED", runManager("LOAD", 86400000L).getAction());
        Playlist loaded = Audio77518_PlaylistManager.getCurrentPlaylist();
        assertEquals(6, loaded.size());
        assertEquals("last_step.ogg", loaded.getItem(5).getUrl());
        // Sleeping 5 ms makes the file older than the 1 ms max age, so the same LOAD now answers
        // NOT_LOADED with STATUS "STALE".
        Thread.sleep(5);
        Intent stale = runManager("LOAD", 1L);
        assertEquals(MANAGER + "broadcast.PLAYLIST_NOT_LOADED", stale.getAction());
        assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void refreshSyncsTheCacheAndClearsAStalePlayingMark() throws Exception {
        Audio77518 screen = launch();
        AudioCacheService cache = host.get(AudioCacheService.class);
        String remote = "http://localhost:8765/Audio77518/remote.ogg";
        // A PLAYING mark is set by hand on a remote URL; after refresh and a services run it must
        // read STOPPED.
        cache.setStatus(remote, CacheState.PLAYING);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
        host.runStartedServices();
        assertEquals(CacheState.STOPPED, cache.getStatus(remote));
    }

    @Test
    public void trackInfoOfABundledTrack() throws Exception {
        Audio77518 screen = launch();
        RoboMenuItem trackInfo = new RoboMenuItem(0);
        // Group id 6 picks the context menu's track-info entry and item id 0 the first row; the
        // screen is called directly since no context menu is open.
        trackInfo.setGroupId(6);
        screen.onContextItemSelected(trackInfo);
        // The task ran inline, but its result reaches the dialog only once the looper is idled.
        SystemHost.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Morning Bell", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("morning_bell.ogg", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }
}
