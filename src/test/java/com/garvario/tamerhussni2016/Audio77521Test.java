/*
 * Robolectric tests for the Audio77521 screen, whose menu goes through ActionBarSherlock wrappers.
 * setUp builds a new SystemHost and makes AsyncTasks run inline, and open runs started services
 * after setup so the list is ready. listen registers a receiver for chosen manager broadcasts and
 * returns the list it keeps filling, so a test can register it between steps and see only later
 * broadcasts. The tests cover list, playback and blink, reuse and re-expansion of the saved list,
 * the refresh menu's cache sync, and tag reading for the remote file.
 */
package com.garvario.tamerhussni2016;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Audio77521Test {
    private static final String MANAGER = "com.garvario.tamerhussni2016.Audio77521.PlaylistManager.";
    /**
     * The remote track's address, used both for cache marks and for the tags the retriever shadow
     * hands back.
     */
    private static final String REMOTE = "http://localhost:8765/Audio77521/remote.ogg";
    private SystemHost host;

    @Before
    public void setUp() {
        host = new SystemHost();
        // The cache-sync and track-info tasks run at once; their results still go through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private ActivityController<Audio77521> open() throws Exception {
        ActivityController<Audio77521> controller = Robolectric.buildActivity(Audio77521.class).setup();
        host.runStartedServices();
        return controller;
    }

    private List<String> listen(String... actions) {
        final List<String> heard = new ArrayList<String>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(MANAGER + "broadcast." + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 10 is the length of "broadcast.", so the PLAYLIST_LOADED broadcast is recorded
                // as "PLAYLIST_LOADED null" when it has no STATUS extra, or with the status text
                // after the space.
                heard.add(intent.getAction().substring(MANAGER.length() + 10)
                        + " " + intent.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS"));
            }
        }, filter);
        return heard;
    }

    @Test
    public void showsTheExpandedListPlaysARowAndBlinksOnlyWhilePaused() throws Exception {
        Audio77521 screen = open().get();
        ListView list = screen.getListView();
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Night Market", ((AudioItem) list.getAdapter().getItem(5)).getTitle());
        shadowOf(list).performItemClick(0);
        host.runStartedServices();
        View time = screen.findViewById(R.id.time_current);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals("Morning Bells", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        assertEquals(View.VISIBLE, time.getVisibility());
        screen.findViewById(R.id.pause).performClick();
        host.runStartedServices();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.INVISIBLE, time.getVisibility());
        screen.findViewById(R.id.play).performClick();
        host.runStartedServices();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    /** The expanded list was saved: it is loaded again while a day old at most, else expanded again. */
    @Test
    public void aSavedListIsReusedWhileFreshAndExpandedAgainWhenStale() throws Exception {
        open().pause().stop().destroy();
        // Listening starts only after the first screen is gone, so only the second open's replies
        // are heard: one LOADED with no status.
        List<String> heard = listen("PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED");
        Audio77521 screen = open().get();
        assertEquals("[PLAYLIST_LOADED null]", heard.toString());
        assertEquals(6, screen.getListAdapter().getCount());
        heard.clear();
        // 5 ms of sleep exceeds the 1 ms max age, so the LOAD sent through startService reports
        // NOT_LOADED STALE, and an EXPANDED follows it.
        Thread.sleep(5);
        Intent load = new Intent(MANAGER + "action.LOAD", null, host.app, Audio77521_PlaylistManager.class);
        load.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", "Audio77521_playlist.json");
        load.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 1L);
        host.app.startService(load);
        host.runStartedServices();
        assertEquals("[PLAYLIST_NOT_LOADED STALE, PLAYLIST_EXPANDED null]", heard.toString());
    }

    /** Refresh expands again; the cache sync then drops marks this list no longer backs. */
    @Test
    public void refreshSyncsTheCacheWithTheList() throws Exception {
        Audio77521 screen = open().get();
        AudioCacheService cache = host.get(AudioCacheService.class);
        cache.setStatus(REMOTE, CacheState.PLAYING);
        // The entry is made to look fully cached, with a path and the finished flag, as well as
        // playing, so the sync has both marks to drop.
        cache.setPath(REMOTE, cache.createPath(REMOTE));
        cache.setFinished(REMOTE, true);
        List<String> heard = listen("PLAYLIST_EXPANDED");
        // Refresh goes through onOptionsItemSelected with the refresh id wrapped in
        // ActionBarSherlock's MenuItemWrapper.
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.refresh)));
        host.runStartedServices();
        assertEquals("[PLAYLIST_EXPANDED null]", heard.toString());
        assertEquals(CacheState.STOPPED, cache.getStatus(REMOTE));
        // After the sync the remote entry is both STOPPED and no longer reported as cached.
        assertFalse(cache.getItem(REMOTE).isCached());
    }

    @Test
    public void trackInfoOfTheRemoteFileShowsItsTagsAndAddress() throws Exception {
        Audio77521 screen = open().get();
        // Tags are registered for REMOTE on the retriever shadow before the track-info request, so
        // reading row 2, the remote file, returns them.
        ShadowMediaMetadataRetriever.addMetadata(REMOTE, METADATA_KEY_ARTIST, "Signal Band");
        ShadowMediaMetadataRetriever.addMetadata(REMOTE, METADATA_KEY_ALBUM, "Remote Works");
        RoboMenuItem info = new RoboMenuItem(2);
        info.setGroupId(6);
        screen.onContextItemSelected(info);
        // The inline task's result reaches the dialog only once the looper is idled.
        SystemHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Signal Band", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("Remote Works", ((TextView) dialog.findViewById(R.id.album_text)).getText().toString());
        // The description shows the remote address itself.
        assertEquals(REMOTE, ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }
}
