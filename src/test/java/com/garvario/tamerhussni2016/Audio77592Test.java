/*
 * Drives the Audio77592 screen through Robolectric, with a SystemHost running the services the
 * screen starts. Each test opens the screen with the full activity setup, acts on it, then runs
 * started services or idles the looper before checking the list, the controls, the playlist
 * manager's broadcasts, the cache or the info dialog. One test puts another screen's playlist into
 * the shared AudioService and checks, across a stop and restart, which copy each side ends with.
 * The refresh test calls onOptionsItemSelected directly with a wrapped menu item, not through the
 * shadow's menu click.
 */
package com.garvario.tamerhussni2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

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
public class Audio77592Test {
    /**
     * Every playlist manager action begins with this; managerBroadcasts filters on it.
     */
    private static final String MANAGER = "com.garvario.tamerhussni2016.Audio77592.PlaylistManager.";
    /**
     * Remote entry whose cache marks the refresh test plants and expects cleared.
     */
    private static final String REMOTE = "http://localhost:8765/Audio77592/remote.ogg";
    private SystemHost host;

    @Before
    public void setUp() {
        // The screen's tasks (cache sync, track info) run at once; their results still go by the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = new SystemHost();
    }

    private ActivityController<Audio77592> open() throws Exception {
        // Runs the services started during setup before returning, so each test begins with the
        // expanded six-row list.
        ActivityController<Audio77592> controller = Robolectric.buildActivity(Audio77592.class).setup();
        host.runStartedServices();
        return controller;
    }

    private static boolean shows(Audio77592 screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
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

    /** Opened as the launcher opens it: the M3U entry expanded, a row of it played, paused and played on. */
    @Test
    public void showsItsExpandedListPlaysARowAndBlinksOnlyWhilePaused() throws Exception {
        Audio77592 screen = open().get();
        assertEquals(6, screen.getListAdapter().getCount());
        assertEquals("Pine Wind", ((AudioItem) screen.getListAdapter().getItem(4)).getTitle());
        // The click queues a start of the audio service; only after the next line runs it does the
        // service report playing and the title row show the track.
        shadowOf(screen.getListView()).performItemClick(4);
        host.runStartedServices();
        assertTrue(host.get(AudioService.class).isPlaying());
        assertEquals("Pine Wind", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        assertTrue(shows(screen, R.id.pause));
        assertFalse(shows(screen, R.id.play));

        screen.findViewById(R.id.pause).performClick();
        host.runStartedServices();
        assertTrue(shows(screen, R.id.play));
        // Paused: the elapsed time is hidden at first and visible again after 500 ms of looper
        // time, which is the blink.
        assertFalse(shows(screen, R.id.time_current));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shows(screen, R.id.time_current));

        screen.findViewById(R.id.play).performClick();
        host.runStartedServices();
        // Once playback resumes, 500 ms later the elapsed time is still shown, so it no longer
        // blinks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shows(screen, R.id.pause));
        assertTrue(shows(screen, R.id.time_current));
    }

    /** The list saved on stop is loaded while it is fresh; a stale one is expanded and saved again. */
    @Test
    public void restartedItLoadsItsSavedListAndExpandsAStaleOneAgain() throws Exception {
        ActivityController<Audio77592> controller = open();
        // The stop saves the list; running its services first keeps that save out of the
        // broadcasts counted after the mark.
        controller.pause().stop();
        host.runStartedServices();
        int sent = shadowOf(host.app).getBroadcastIntents().size();
        controller.restart();
        host.runStartedServices();
        assertEquals(Arrays.asList("PLAYLIST_LOADED", "PLAYLIST_SAVED"), managerBroadcasts(sent));
        assertEquals(6, controller.get().getListAdapter().getCount());

        // Makes the saved file at least 5 ms old, past the 1 ms maximum age sent below, so the
        // manager must answer STALE and expand again.
        Thread.sleep(5);
        sent = shadowOf(host.app).getBroadcastIntents().size();
        // Addressed to the manager service directly, with a file name and a 1 ms maximum age as
        // extras.
        Intent load = new Intent(MANAGER + "action.LOAD", null, host.app, Audio77592_PlaylistManager.class);
        load.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", "Audio77592_playlist.json");
        load.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 1L);
        host.app.startService(load);
        host.runStartedServices();
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"),
                managerBroadcasts(sent));
        // The broadcast right after the mark is taken as PLAYLIST_NOT_LOADED, whose STATUS extra
        // tells why.
        Intent notLoaded = shadowOf(host.app).getBroadcastIntents().get(sent);
        assertEquals("STALE", notLoaded.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS"));
        assertEquals(6, controller.get().getListAdapter().getCount());
    }

    /** In AudioConnectionOne, only a matching service list replaces the screen's copy. */
    @Test
    public void anotherScreensListInTheServiceIsNotAdopted() throws Exception {
        ActivityController<Audio77592> controller = open();
        controller.pause().stop();
        host.runStartedServices();
        AudioService service = host.get(AudioService.class);
        // A one-track asset list under a different id, with an empty third array, standing for
        // another screen's playlist.
        Playlist other = new PlaylistExpander(host.app).setId("Other/list")
                .setTracks(new String[] {"a.ogg"}, new String[] {"A"}, new String[0], new String[] {"asset"}).build();
        service.setPlaylist(other);
        controller.restart();
        // Lets the restart's posted work, the service connection included, reach the screen before
        // its playlist id is read.
        SystemHost.idle();
        // The screen keeps its own id rather than taking the service's list with the other id.
        assertEquals("Audio77592/playlist_511355_499528_77592", controller.get().playlist.getId());
        host.runStartedServices();
        // After the screen's started services run, the service still holds the very same other
        // list object.
        assertSame(other, service.getPlaylist());
    }

    /** Refresh expands the list again; its CacheRefreshTask then drops marks the list no longer backs. */
    @Test
    public void refreshSyncsTheCacheWithTheList() throws Exception {
        Audio77592 screen = open().get();
        AudioCacheService cache = host.get(AudioCacheService.class);
        cache.setStatus(REMOTE, CacheState.PLAYING);
        cache.setFinished(REMOTE, true);
        // The mark keeps the broadcasts from opening out of the list checked below.
        int sent = shadowOf(host.app).getBroadcastIntents().size();
        // The RoboMenuItem is wrapped in ActionBarSherlock's MenuItemWrapper so the screen's
        // onOptionsItemSelected receives that library's menu item type.
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.refresh)));
        host.runStartedServices();
        // Refresh expands the list again and saves it, with no load step first.
        assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), managerBroadcasts(sent));
        assertFalse(cache.isCached(REMOTE));
        assertEquals(CacheState.STOPPED, cache.getStatus(REMOTE));
    }

    /** TrackInfoListener puts the track's location in the dialog's description row. */
    @Test
    public void trackInfoOfABundledTrack() throws Exception {
        Audio77592 screen = open().get();
        // Item id 0 is row 0 and group 6 requests track info for it.
        RoboMenuItem info = new RoboMenuItem(0);
        info.setGroupId(6);
        screen.onContextItemSelected(info);
        // Lets the info result posted to the looper build the dialog before it is read.
        SystemHost.idle();
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("Mountain Lark", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("mountain_lark.ogg", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }
}
