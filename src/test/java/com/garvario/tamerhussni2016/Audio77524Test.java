/*
 * Exercises the Audio77524 screen and its playlist manager under Robolectric, with SystemHost
 * running the services they start. launch() builds the activity and runs the services it started;
 * manager() sends one request with the screen's file name and a maximum age and runs it the same
 * way. Checks read views, the audio and cache services fetched through host.get, the manager's
 * stored status and the app's recorded broadcasts. No AsyncTask executor is replaced here, so
 * background work finishes off the test thread and await() polls until its result has come through
 * the main looper.
 */
package com.garvario.tamerhussni2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Audio77524Test {
    /**
     * Requests are this prefix plus "action." and a name; replies are this prefix plus
     * "broadcast." and a name.
     */
    private static final String MANAGER = "com.garvario.tamerhussni2016.Audio77524.PlaylistManager.";
    /**
     * Extra keys have no screen name in them, so every screen's manager reads the same keys.
     */
    private static final String EXTRA = "com.garvario.tamerhussni2016.PlaylistManager.extra.";
    /**
     * Asset file of the first row, whose cache status the refresh test waits on.
     */
    private static final String FIRST = "first_light.ogg";

    private SystemHost host;

    @Before
    public void setUp() {
        host = new SystemHost();
    }

    private ActivityController<Audio77524> launch() throws Exception {
        ActivityController<Audio77524> controller = Robolectric.buildActivity(Audio77524.class).setup();
        host.runStartedServices();
        return controller;
    }

    /**
     * Titles in adapter order, so a whole list can be compared in one assertion.
     */
    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((AudioItem) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    private List<String> managerBroadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            if (intent.getAction().startsWith(MANAGER)) {
                // Drops the prefix and "broadcast.", keeping names such as PLAYLIST_LOADED.
                actions.add(intent.getAction().substring(MANAGER.length() + "broadcast.".length()));
            }
        }
        return actions;
    }

    private Intent lastManagerBroadcast() {
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        // The newest broadcast from any sender; the tests read it right after a manager request,
        // so it is the manager's reply.
        return sent.get(sent.size() - 1);
    }

    /** Sends the manager one intent, with a maximum age for LOAD, and runs it as the system would. */
    private void manager(String action, long maxAge) throws Exception {
        // The explicit component routes the intent to the manager; the file name is the one the
        // truncation step below overwrites, so every request works on the same file.
        host.app.startService(new Intent(MANAGER + "action." + action, null, host.app,
                Audio77524_PlaylistManager.class).putExtra(EXTRA + "FILENAME", "Audio77524_playlist.json")
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
        host.runStartedServices();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so
        // posted results are delivered; the final assert fails the test if the condition never
        // held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            SystemHost.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void showsTheExpandedPlaylistAndPlaysARow() throws Exception {
        Audio77524 screen = launch().get();

        assertEquals(Arrays.asList("First Light", "Low Tide", "Far Signal", "Live Radio", "Paper Boats",
                "Night Bus"), titles(screen.getListAdapter()));
        // The click asks the audio service to play; running started services lets it start before
        // the views are checked.
        shadowOf(screen.getListView()).performItemClick(0);
        host.runStartedServices();

        assertEquals(PlaybackState.Playing, host.get(AudioService.class).getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals("First Light", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }

    @Test
    public void theTimeBlinksOnlyWhilePaused() throws Exception {
        Audio77524 screen = launch().get();
        shadowOf(screen.getListView()).performItemClick(0);
        host.runStartedServices();

        screen.findViewById(R.id.pause).performClick();
        host.runStartedServices();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // Just after pausing, the blinking time is in its hidden phase.
        assertEquals(View.INVISIBLE, screen.currentTimeView.getVisibility());

        // Stopping shows the time steadily again, reset to 0:00, and empties the status text.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.stop));
        host.runStartedServices();
        assertEquals(View.VISIBLE, screen.currentTimeView.getVisibility());
        assertEquals("0:00", screen.currentTimeView.getText().toString());
        assertEquals("", screen.statusText);
    }

    @Test
    public void theNextLaunchLoadsTheSavedPlaylistWithTheSavedModes() throws Exception {
        launch().pause().stop().destroy();
        host.runStartedServices();
        // SAVED shows the close-time save has finished before the preferences change.
        assertEquals(PlaylistStatus.SAVED, Audio77524_PlaylistManager.getStatus(host.app));
        // commit() writes at once, so the next launch finds ALL_TRACKS under REPEAT_MODE in this
        // preferences file.
        host.app.getSharedPreferences("com.garvario.tamerhussni2016.AudioActivity", 0).edit()
                .putString("REPEAT_MODE", RepeatMode.ALL_TRACKS.name()).commit();
        // Clears the first launch's broadcasts so only the second launch's replies are listed.
        shadowOf(host.app).clearBroadcastIntents();

        Audio77524 screen = launch().get();

        assertEquals(Arrays.asList("PLAYLIST_LOADED", "PLAYLIST_SAVED"), managerBroadcasts());
        assertEquals(6, screen.getListAdapter().getCount());
        assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
    }

    @Test
    public void theManagerReportsAMissingStaleOrUnreadableFileAsNotLoaded() throws Exception {
        // No file exists yet, so the first LOAD reports PLAYLIST_NOT_LOADED with status NOT_FOUND.
        manager("LOAD", 0);
        assertEquals("PLAYLIST_NOT_LOADED", managerBroadcasts().get(0));
        assertEquals("NOT_FOUND", lastManagerBroadcast().getStringExtra(EXTRA + "STATUS"));

        // A list with the screen's own id becomes the manager's current list for the SAVE.
        Audio77524_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(host.app)
                .setId("Audio77524/playlist_511355_499528_77524").build());
        manager("SAVE", 0);
        assertEquals(PlaylistStatus.SAVED, Audio77524_PlaylistManager.getStatus(host.app));
        // After 20 ms the saved file is older than the 10 ms the next LOAD allows, so it is
        // reported STALE.
        Thread.sleep(20);
        manager("LOAD", 10);
        assertEquals("STALE", lastManagerBroadcast().getStringExtra(EXTRA + "STATUS"));

        // MODE_PRIVATE replaces the saved file with a JSON object cut off midway, which the next
        // LOAD cannot read.
        try (OutputStream out = host.app.openFileOutput("Audio77524_playlist.json", Context.MODE_PRIVATE)) {
            out.write("{\"timestamp\": 1, \"tra".getBytes(StandardCharsets.UTF_8)); // a save cut short
        }
        manager("LOAD", 0);
        assertEquals("ERROR_LOADING", lastManagerBroadcast().getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.ERROR_LOADING, Audio77524_PlaylistManager.getStatus(host.app));
    }

    @Test
    public void refreshingSyncsTheCacheWithThePlayingTrack() throws Exception {
        Audio77524 screen = launch().get();
        AudioCacheService cache = host.get(AudioCacheService.class);
        // Key of row 2, the remote track, marked downloaded and finished though no file exists for
        // it.
        String remote = screen.playlist.getItemKey(2);
        cache.setStatus(remote, CacheState.DOWNLOADED);
        cache.setFinished(remote, true);
        // Playing row 0 gives the sync a playing asset to mark.
        shadowOf(screen.getListView()).performItemClick(0);
        host.runStartedServices();

        assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
        host.runStartedServices();
        // The cached file is not on disk, so its flag goes; the playing asset shows as playing.
        await(() -> cache.getStatus(FIRST) == CacheState.PLAYING && !cache.isCached(remote));
        // The refresh leaves the list at six rows.
        assertEquals(6, screen.getListAdapter().getCount());
    }
}
