/*
 * Robolectric tests for the Audio77519 screen that judge the playlist manager by the order of its
 * broadcasts. setUp clears the manager's static playlist, builds a new SystemHost and registers a
 * receiver that appends the last word of every manager broadcast to the manager list. open keeps
 * the ActivityController in opened so tests can later tear the screen down or recreate it, and
 * each step that starts services is followed by host.runStartedServices. The tests cover first
 * expansion and playback, track info across a rotation, the pause blink, load freshness, refresh
 * with cache sync and the manager's error replies.
 */
package com.garvario.tamerhussni2016;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListAdapter;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Audio77519Test {
    private static final String MANAGER = "com.garvario.tamerhussni2016.Audio77519.PlaylistManager.";
    private static final String EXTRA = "com.garvario.tamerhussni2016.PlaylistManager.extra.";
    private static final List<String> EXPANDED = Arrays.asList("Morning Tide", "Slow Lanterns", "Far Signal",
            "Live Room", "Harbour Lights", "Late Tram");

    private SystemHost host;
    private ActivityController<Audio77519> opened;
    /** The manager's broadcasts, by the last part of their action. */
    private final List<String> manager = new ArrayList<String>();

    @Before
    public void setUp() {
        Audio77519_PlaylistManager.setCurrentPlaylist(null); // a static: it outlives each test's app
        host = new SystemHost();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
                "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(MANAGER + "broadcast." + action);
        }
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For example a broadcast ending in "broadcast.PLAYLIST_SAVED" is recorded as
                // "PLAYLIST_SAVED", so assertions compare short names in arrival order.
                manager.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        }, filter);
    }

    private Audio77519 open() throws Exception {
        opened = Robolectric.buildActivity(Audio77519.class).setup();
        host.runStartedServices();
        return opened.get();
    }

    /**
     * Unlike a direct onHandleIntent call, the intent goes through startService, so it runs only
     * when runStartedServices is called; results are read back with readStatus or the receiver.
     */
    private void startManager(String action, String filename, long maxAge) throws Exception {
        Intent intent = new Intent(MANAGER + "action." + action, null, host.app, Audio77519_PlaylistManager.class);
        host.app.startService(intent.putExtra(EXTRA + "FILENAME", filename)
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
        host.runStartedServices();
    }

    private static List<String> titles(Audio77519 screen) {
        List<String> titles = new ArrayList<String>();
        ListAdapter adapter = screen.getListAdapter();
        // A screen with no adapter yet yields an empty list instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(((AudioItem) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void showsTheExpandedPlaylistAndPlaysARow() throws Exception {
        Audio77519 screen = open();
        assertEquals(EXPANDED, titles(screen));
        // With nothing saved yet the manager reports NOT_LOADED, then expands the arrays and saves
        // them, in that order.
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), manager);

        shadowOf(screen.getListView()).performItemClick(1);
        host.runStartedServices();
        assertEquals("Slow Lanterns", host.get(AudioService.class).getNowPlayingText());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
    }

    /** A rotation while a bundled track's info is read: Android prepares the restored dialog at once. */
    @Test
    public void trackInfoPreparedAgainBeforeThePlaylistIsBack() throws Exception {
        open();
        RoboMenuItem info = new RoboMenuItem(0);
        info.setGroupId(6);
        opened.get().onContextItemSelected(info);
        // recreate stands in for a rotation while row 0's track info is being read; no services
        // are run before the assertion, so the new screen's playlist is not back yet.
        Audio77519 screen = opened.recreate().get();
        // Robolectric keeps no managed dialogs, so the test prepares the restored one itself.
        screen.onPrepareDialog(3, new ProgressDialog(screen));
        SystemHost.idle();
        // The restored screen still ends with row 0's title once the looper is idled.
        assertEquals("Morning Tide", screen.trackInfoTitle);
    }

    @Test
    public void theTimeBlinksOnlyWhilePaused() throws Exception {
        Audio77519 screen = open();
        shadowOf(screen.getListView()).performItemClick(0);
        host.runStartedServices();
        View time = screen.findViewById(R.id.time_current);
        screen.findViewById(R.id.pause).performClick();
        host.runStartedServices();
        assertEquals(View.INVISIBLE, time.getVisibility()); // the blink's first tick
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        screen.findViewById(R.id.play).performClick();
        host.runStartedServices();
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void theSavedPlaylistIsLoadedWhileFreshAndStaleAfterItsMaxAge() throws Exception {
        open();
        // Tearing the first screen down and running services lets whatever the teardown started
        // finish before the second open.
        opened.pause().stop().destroy();
        host.runStartedServices();
        // Clearing both the static playlist and the recorded broadcasts means the next open must
        // read the saved file: LOADED then SAVED, with no expansion.
        Audio77519_PlaylistManager.setCurrentPlaylist(null);
        manager.clear();
        assertEquals(EXPANDED, titles(open()));
        assertEquals(Arrays.asList("PLAYLIST_LOADED", "PLAYLIST_SAVED"), manager);

        opened.pause().stop().destroy();
        host.runStartedServices();
        // 5 ms of sleep exceeds the 1 ms max age, so this LOAD marks the file STALE.
        Thread.sleep(5);
        startManager("LOAD", "Audio77519_playlist.json", 1);
        assertEquals(PlaylistStatus.STALE, Audio77519_PlaylistManager.readStatus(host.app));
    }

    @Test
    public void refreshingExpandsAgainAndStopsCacheEntriesNothingPlays() throws Exception {
        String remote = "http://localhost:8765/Audio77519/remote.ogg";
        Audio77519 screen = open();
        AudioCacheService cache = host.get(AudioCacheService.class);
        cache.setStatus(remote, CacheState.PLAYING);
        // The executor is overridden only after open, so the tasks started by expandPlaylist run
        // inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        manager.clear();
        screen.expandPlaylist();
        host.runStartedServices();
        assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), manager);
        // The PLAYING mark set by hand is stopped because nothing plays it.
        assertEquals(CacheState.STOPPED, cache.getStatus(remote));
    }

    @Test
    public void theManagerReportsWhatItCannotSaveOrExpand() throws Exception {
        // No screen is opened here and setUp cleared the static playlist; SAVE then reports
        // ERROR_SAVING and EXPAND ERROR_EXPANDING, each with one ERROR broadcast.
        startManager("SAVE", "Audio77519_playlist.json", 0);
        assertEquals(PlaylistStatus.ERROR_SAVING, Audio77519_PlaylistManager.readStatus(host.app));
        startManager("EXPAND", "Audio77519_playlist.json", 0);
        assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio77519_PlaylistManager.readStatus(host.app));
        assertEquals(Arrays.asList("ERROR", "ERROR"), manager);
    }
}
