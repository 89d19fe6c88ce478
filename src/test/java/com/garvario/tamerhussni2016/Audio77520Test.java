/*
 * Robolectric tests for the Audio77520 screen; no executor override is installed here, so the
 * trackInfo helper waits on the task itself with a timeout. The host field gives each test
 * instance its own SystemHost. The app's recorded broadcasts are read back through lastBroadcast
 * and firstManagerBroadcast to check the manager's LOAD replies, while open runs started services
 * after setup so the playlist is loaded or expanded before assertions. The tests cover list,
 * playback and blink, reuse and staleness of the saved playlist, and the info dialog for a bundled
 * track and the live stream.
 */
package com.garvario.tamerhussni2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Audio77520Test {
    private static final String MANAGER = "com.garvario.tamerhussni2016.Audio77520.PlaylistManager.";
    private static final String EXTRA = "com.garvario.tamerhussni2016.PlaylistManager.extra.";

    private final SystemHost host = new SystemHost();

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /**
     * Scans in send order and returns the first action under this screen's manager prefix, or null
     * when none was sent.
     */
    private String firstManagerBroadcast() {
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            if (intent.getAction().startsWith(MANAGER)) {
                return intent.getAction();
            }
        }
        return null;
    }

    /** Opens the screen and lets its manager load or expand the playlist. */
    private ActivityController<Audio77520> open() throws Exception {
        ActivityController<Audio77520> controller = Robolectric.buildActivity(Audio77520.class).setup();
        host.runStartedServices();
        return controller;
    }

    @Test
    public void showsTheExpandedPlaylistPlaysARowAndBlinksOnlyWhilePaused() throws Exception {
        Audio77520 screen = open().get();
        ListAdapter adapter = screen.getListAdapter();
        assertEquals(6, adapter.getCount());
        assertEquals("Side Street", ((AudioItem) adapter.getItem(4)).getTitle());

        shadowOf(screen.getListView()).performItemClick(0);
        host.runStartedServices();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals("Morning Bell", text(screen.getWindow().getDecorView(), R.id.track_title));
        View time = screen.findViewById(R.id.time_current);
        assertEquals(View.VISIBLE, time.getVisibility());

        screen.findViewById(R.id.pause).performClick();
        host.runStartedServices();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.INVISIBLE, time.getVisibility());
        screen.findViewById(R.id.play).performClick();
        host.runStartedServices();
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void reopeningLoadsTheSavedPlaylistUntilItIsStale() throws Exception {
        open().pause().stop().destroy();
        host.runStartedServices();
        // Clearing the recorded broadcasts after the first screen closes makes
        // firstManagerBroadcast report the second open's reply, which must be LOADED.
        shadowOf(host.app).clearBroadcastIntents();
        Audio77520 screen = open().get();
        assertEquals(MANAGER + "broadcast.PLAYLIST_LOADED", firstManagerBroadcast());
        assertEquals(6, screen.getListAdapter().getCount());

        // 10 ms of sleep exceeds the 5 ms max age given below, so the direct LOAD answers
        // NOT_LOADED with STATUS "STALE".
        Thread.sleep(10);
        Intent load = new Intent(MANAGER + "action.LOAD", null, host.app, Audio77520_PlaylistManager.class)
                .putExtra(EXTRA + "FILENAME", "Audio77520_playlist.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 5L);
        Robolectric.buildIntentService(Audio77520_PlaylistManager.class, load).create().get().onHandleIntent(load);
        assertEquals(MANAGER + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals("STALE", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
    }

    /** Picks the context menu's track info for a row, and waits for its task. */
    private static View trackInfo(Audio77520 screen, int row) throws Exception {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(6);
        screen.onContextItemSelected(item);
        ((AsyncTask<?, ?, ?>) screen.currentTask).get(10, TimeUnit.SECONDS);
        // The wait on currentTask above must come before idling: idling delivers the result, whose
        // callback sets currentTask to null and shows the dialog read below.
        SystemHost.idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void trackInfoOfABundledTrackAndOfTheLiveStream() throws Exception {
        Audio77520 screen = open().get();
        View info = trackInfo(screen, 0);
        assertEquals("Morning Bell", text(info, R.id.title_text));
        // The description shows the item's URL, here the bundled file name.
        assertEquals("track1.ogg", text(info, R.id.description_text));

        // Robolectric prepares a managed dialog only when it creates it.
        screen.removeDialog(2);
        info = trackInfo(screen, 3);
        // Row 3 is the live stream; only the title's start is checked, and the description is the
        // stream's address.
        assertTrue(text(info, R.id.title_text).startsWith("Live Radio"));
        assertEquals("http://localhost:8765/live", text(info, R.id.description_text));
    }
}
