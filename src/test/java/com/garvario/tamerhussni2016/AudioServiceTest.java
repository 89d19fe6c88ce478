/*
 * Tests AudioService and SetRingtoneService on asset tracks under Robolectric. The setup builds
 * the service from a START intent, takes the instance its binder returns and collects five kinds
 * of service broadcast in received, as a screen would. Tracks are handed over as a two-title asset
 * playlist, then driven by sending play and stop intents straight to onStartCommand and idling the
 * main looper. End-of-list behaviour under each repeat mode, a broken track's error and setting an
 * asset as ringtone and alarm are checked from the broadcasts, the playlist index and the content
 * resolver.
 */
package com.garvario.tamerhussni2016;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String EXTRA = "com.garvario.tamerhussni2016.extra.";
    private static final String BROADCAST = "com.garvario.tamerhussni2016.broadcast.";
    /**
     * Prefix shared by SetRingtoneService's extras and its RINGTONE_SET broadcast.
     */
    private static final String RINGTONE = "com.garvario.tamerhussni2016.SetRingtoneService.";

    private Application app;
    private AudioService service;
    /** What a screen's AudioServiceReceiver would receive. */
    private final List<Intent> received = new ArrayList<Intent>();

    @Before
    public void bind() {
        app = RuntimeEnvironment.getApplication();
        // Every track lasts a second; the tracks here are assets, so the cache is not bound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioCacheService.class));
        Intent start = new Intent("com.garvario.tamerhussni2016.audio.action.START", null, app, AudioService.class);
        AudioService created = Robolectric.buildService(AudioService.class, start).create().get();
        // The binder's getService gives the instance the tests call; it is the one built just
        // above.
        service = (AudioService) ((ServiceBinder) created.onBind(start)).getService();
        // Only these five actions are collected; others the service may send stay out of received.
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"STATE_CHANGED", "POSITION_CHANGED", "NOW_PLAYING_TEXT_CHANGED",
                "TRACK_CHANGED", "ERROR"}) {
            filter.addAction(BROADCAST + action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    /** Hands the service a playlist of assets, as a screen does before it plays. */
    private Playlist handOver(RepeatMode repeatMode, String... files) {
        // Every track is read from assets; titles are fixed as One and Two, so a list beyond two
        // files has extra tracks without titles.
        String[] types = new String[files.length];
        java.util.Arrays.fill(types, "asset");
        Playlist playlist = new PlaylistExpander(app).setId("Audio77518/playlist")
                .setTracks(files, new String[] {"One", "Two"}, new String[0], types)
                .setRepeatMode(repeatMode).setPlayOrder(PlayOrder.SEQUENTIAL).build();
        service.setPlaylist(playlist);
        // Prepared with autoplay off, so nothing plays until a play intent arrives.
        service.prepare();
        service.setAutoPlay(false);
        return playlist;
    }

    private void send(String action, int index) {
        Intent intent = new Intent(action, null, app, service.getClass());
        intent.putExtra(EXTRA + "TRACK_INDEX", index);
        // Start id 1 every time; idling afterwards delivers the broadcasts the command posted.
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> states() {
        List<String> states = new ArrayList<String>();
        for (Intent intent : received) {
            if (intent.getAction().equals(BROADCAST + "STATE_CHANGED")) {
                states.add(intent.getStringExtra(EXTRA + "STATE"));
            }
        }
        return states;
    }

    /** At the end of the list: a stop (off), the same track again, or the first one. */
    @Test
    public void endOfListByRepeatMode() {
        RepeatMode[] modes = {RepeatMode.OFF, RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS};
        // Expected index after the last track ends: 1 for OFF and ONE_TRACK, which stay on it, and
        // 0 for ALL_TRACKS, which wraps to the first.
        int[] next = {1, 1, 0};
        for (int i = 0; i < modes.length; i++) {
            Playlist playlist = handOver(modes[i], "morning_bell.ogg", "evening_hum.ogg");
            send(service.getPlayAction(), 1);
            // Clearing after the play leaves only what the end of the track sends.
            received.clear();
            // 1000 ms of looper time is the full length every track was given, so track 1 ends.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(modes[i].name(), next[i], playlist.getCurrentIndex());
            assertEquals(modes[i].name(), modes[i] == RepeatMode.OFF ? "Stopped" : "Playing",
                    states().get(states().size() - 1));
            // Stopping before the next round's handOver resets playback; for OFF the last state is
            // already Stopped.
            send(service.getStopAction(), 0);
        }
    }

    @Test
    public void brokenItemEndsInError() {
        handOver(RepeatMode.OFF, "morning_bell.ogg", "missing.ogg");
        // The second track names an asset that does not exist, so playing it fails.
        send(service.getPlayAction(), 1);
        assertEquals("Stopped", states().get(states().size() - 1));
        Intent error = received.get(received.size() - 1);
        assertEquals(BROADCAST + "ERROR", error.getAction());
        // The message uses the track title, Two, not the file name.
        assertEquals("Unable to play Two.", error.getStringExtra(EXTRA + "ERROR_MESSAGE"));
    }

    @Test
    public void assetBecomesRingtoneAndAlarmSound() throws Exception {
        Playlist playlist = handOver(RepeatMode.OFF, "morning_bell.ogg", "evening_hum.ogg");
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // The content resolver's inserts are expected to return ids 1 and 2 in order, ringtone
        // first then alarm, so each URI gets its own output stream.
        Uri ringtone = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1");
        Uri alarm = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/2");
        shadowOf(app.getContentResolver()).registerOutputStream(ringtone, copy);
        shadowOf(app.getContentResolver()).registerOutputStream(alarm, new ByteArrayOutputStream());
        for (int type : new int[] {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM}) {
            Intent intent = new Intent(app, SetRingtoneService.class);
            // The track and its folder let the service find the asset to copy.
            intent.putExtra(RINGTONE + "AUDIO_ITEM", playlist.getItem(0));
            intent.putExtra(RINGTONE + "AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra(RINGTONE + "RINGTONE_TYPE", type);
            // The service is run once for the ringtone type and once for the alarm type.
            Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        }
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals(alarm, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        // Insert 1 is the second, the alarm's, which must have IS_ALARM set.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().get(1).getContentValues()
                .getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
        InputStream asset = app.getAssets().open("Audio77518/morning_bell.ogg");
        // The ringtone stream received exactly the bytes of the first track's asset.
        assertArrayEquals(asset.readAllBytes(), copy.toByteArray());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is the service's RINGTONE_SET.
        assertEquals(RINGTONE + "RINGTONE_SET", sent.get(sent.size() - 1).getAction());
    }
}
