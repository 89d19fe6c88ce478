/*
 * Drives the Audio77522 screen under Robolectric together with its playlist manager, audio service
 * and cache service, with SystemHost running the services the screen starts. Each test gets a new
 * SystemHost and opens the screen through open(), which sets the activity up and then runs
 * whatever services it started. The test then clicks, selects menu items or calls a service, runs
 * started services or idles the looper again, and checks views, service state or the app's
 * recorded broadcasts. The broadcast record grows through a test, so checks either clear it first
 * or filter it by the manager's action prefix.
 */
package com.garvario.tamerhussni2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Audio77522Test {
    /**
     * Prefix of every manager action: requests are this plus "action." and a name, and replies, as
     * managerBroadcasts reads them, are this plus "broadcast." and a name.
     */
    private static final String MANAGER = "com.garvario.tamerhussni2016.Audio77522.PlaylistManager.";
    /**
     * Extra keys carry no screen name, unlike MANAGER, so the same keys serve every screen's
     * manager.
     */
    private static final String EXTRA = "com.garvario.tamerhussni2016.PlaylistManager.extra.";
    /**
     * Cache key of the playlist's remote track, and the URI the downloader is expected to receive.
     */
    private static final String REMOTE = "http://localhost:8765/Audio77522/remote.ogg";
    /**
     * Gives the tests the application through host.app and the running service instances through
     * host.get.
     */
    private SystemHost host;

    @Before
    public void setUp() {
        host = new SystemHost();
        // The cache-sync and track-info tasks run at once; their results still go through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private ActivityController<Audio77522> open() throws Exception {
        // setup() takes the activity through create, start, resume and visible; running started
        // services afterwards lets the manager's first request finish before the test reads the
        // list.
        ActivityController<Audio77522> controller = Robolectric.buildActivity(Audio77522.class).setup();
        host.runStartedServices();
        return controller;
    }

    /** The manager's broadcasts so far, without their common prefix. */
    private List<String> managerBroadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            if (intent.getAction() != null && intent.getAction().startsWith(MANAGER)) {
                // Skips MANAGER and the 10 characters of "broadcast.", so MANAGER +
                // "broadcast.ERROR" is listed as ERROR.
                actions.add(intent.getAction().substring(MANAGER.length() + 10));
            }
        }
        return actions;
    }

    /**
     * The row goes in as the item id and the command as the group id, the way the tests below pass
     * them: group 6 for track info, group 18 for resetting a track.
     */
    private static RoboMenuItem contextItem(int group, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        return item;
    }

    @Test
    public void showsTheExpandedPlaylistPlaysARowAndBlinksOnlyWhilePaused() throws Exception {
        Audio77522 screen = open().get();
        ListAdapter list = screen.getListAdapter();
        assertEquals(6, list.getCount());
        assertEquals("Remote Tone", ((AudioItem) list.getItem(2)).getTitle());
        assertEquals("Dawn Tone", ((AudioItem) list.getItem(5)).getTitle());
        // The click only asks the audio service to play; runStartedServices lets it start, after
        // which the screen swaps the play button for pause.
        shadowOf(screen.getListView()).performItemClick(0);
        host.runStartedServices();
        assertEquals(PlaybackState.Playing, host.get(AudioService.class).getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());

        screen.findViewById(R.id.pause).performClick();
        host.runStartedServices();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // Right after pausing, the blinking time is in its hidden phase; resuming shows it
        // steadily again.
        assertEquals(View.INVISIBLE, screen.currentTimeView.getVisibility());
        screen.findViewById(R.id.play).performClick();
        host.runStartedServices();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.VISIBLE, screen.currentTimeView.getVisibility());
    }

    /** The expanded list was saved; the next start loads it and saves it again. */
    @Test
    public void theNextStartLoadsTheSavedPlaylistAndSavesIt() throws Exception {
        // Closing the screen sends the expanded list to the manager to save; running started
        // services lets that SAVE finish before the second start.
        open().pause().stop().destroy();
        host.runStartedServices();
        // Clears the first run's broadcasts so only the second start's replies are listed.
        shadowOf(host.app).clearBroadcastIntents();

        Audio77522 screen = open().get();
        // LOADED and then SAVED: the loaded list is written back right away.
        assertEquals("[PLAYLIST_LOADED, PLAYLIST_SAVED]", managerBroadcasts().toString());
        assertEquals("Dawn Tone", ((AudioItem) screen.getListAdapter().getItem(5)).getTitle());
    }

    /** A CANCEL marks the manager, so its next LOAD fails; a SAVE with no list fails too. */
    @Test
    public void theManagerReportsACancelledLoadAndASaveWithoutAList() {
        // An explicit intent with a file name, built first but handled only after the CANCEL
        // below.
        Intent load = new Intent(MANAGER + "action.LOAD", null, host.app, Audio77522_PlaylistManager.class);
        load.putExtra(EXTRA + "FILENAME", "Audio77522_playlist.json");
        Audio77522_PlaylistManager manager =
                Robolectric.buildIntentService(Audio77522_PlaylistManager.class).create().get();
        // Calling onStartCommand directly sets the cancel mark at once; onHandleIntent then runs
        // the LOAD on the test thread, where it finds the mark and reports an error.
        manager.onStartCommand(new Intent(MANAGER + "action.CANCEL"), 0, 1);
        manager.onHandleIntent(load);
        // With no current list the SAVE has nothing to write and reports ERROR_SAVING.
        Audio77522_PlaylistManager.setCurrentPlaylist(null);
        manager.onHandleIntent(new Intent(MANAGER + "action.SAVE").putExtra(EXTRA + "FILENAME", "x.json"));
        // Read from all of the app's broadcasts, so index 0 and 1 are the two errors only while
        // nothing else has broadcast in this test.
        List<Intent> errors = shadowOf(host.app).getBroadcastIntents();
        assertEquals("[ERROR, ERROR]", managerBroadcasts().toString());
        assertEquals("CANCELLED_LOADING", errors.get(0).getStringExtra(EXTRA + "STATUS"));
        assertEquals("ERROR_SAVING", errors.get(1).getStringExtra(EXTRA + "STATUS"));
    }

    /** Refresh expands again; the cache sync then hands a queued download to the downloader. */
    @Test
    public void refreshResumesAQueuedDownload() throws Exception {
        // Set before open() so mounted storage is in place from the screen's first start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio77522 screen = open().get();
        // Marked queued after open(), so it is the sync run by the refresh that must hand it on.
        host.get(AudioCacheService.class).setStatus(REMOTE, CacheState.QUEUED);
        shadowOf(host.app).clearBroadcastIntents();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
        host.runStartedServices();
        // findFirst().get() throws, failing the test, if no downloader broadcast was sent.
        Intent downloader = shadowOf(host.app).getBroadcastIntents().stream()
                .filter(i -> i.getAction().startsWith("com.garvario.tamerhussni2016.FileDownloader.broadcast."))
                .findFirst().get();
        assertEquals(REMOTE, downloader.getStringExtra("com.garvario.tamerhussni2016.extra.FROM_URI"));
    }

    /** Context item 18 on the playing row: the service seeks back and the saved position goes. */
    @Test
    public void resettingThePlayingTrackSeeksToTheStart() throws Exception {
        Audio77522 screen = open().get();
        AudioCacheService cache = host.get(AudioCacheService.class);
        // A saved position of 1500 for the first row's file, which the reset must bring to 0.
        cache.setItemPosition("morning.ogg", 1500);
        shadowOf(screen.getListView()).performItemClick(0);
        host.runStartedServices();
        // The service's new position reaches the seek bar only once the main looper runs, hence
        // idle() before reading it.
        host.get(AudioService.class).seekTo(700);
        SystemHost.idle();
        assertEquals(700, screen.seekBar.getProgress());

        // Group 18 on row 0, the row that is playing.
        screen.onContextItemSelected(contextItem(18, 0));
        SystemHost.idle();
        assertEquals(0, screen.seekBar.getProgress());
        assertEquals(0, cache.getItem("morning.ogg").position);
    }

    @Test
    public void trackInfoOfABundledTrack() throws Exception {
        Audio77522 screen = open().get();
        // Group 6 on row 1 asks for track info; the dialog is shown from the looper, so idle()
        // comes before reading it.
        screen.onContextItemSelected(contextItem(6, 1));
        SystemHost.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's title is the track title and its description the track's file name.
        assertEquals("Evening Tone", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("evening.ogg", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }
}
