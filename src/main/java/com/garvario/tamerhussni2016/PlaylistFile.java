package com.garvario.tamerhussni2016;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved as JSON in the app's private files, with its save time. The managers load and
 * save on their worker thread and cancel a load from the main thread by setting state to
 * CANCELLED; a save is written whole.
 */
final class PlaylistFile {
    /** PENDING, RUNNING, FINISHED, FAILED (I/O or parse error) or CANCELLED. */
    volatile TaskState state = TaskState.PENDING;
    /** The save time in ms: set by save, read back by load. */
    long timestamp;

    /**
     * Stays null in a loading instance until a load succeeds.
     */
    private Playlist playlist;

    /** To load. */
    PlaylistFile() {
    }

    /** To save the playlist. */
    PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the file. A missing file throws FileNotFoundException, another I/O error IOException
     * (both with state FAILED); a file that does not parse leaves state FAILED and no playlist.
     */
    void load(Context context, String fileName) throws IOException {
        // Only a PENDING file loads; otherwise this returns without throwing, and the playlist
        // stays null.
        if (!start()) {
            return;
        }
        String text;
        try {
            InputStream in = context.openFileInput(fileName);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                // A cancel stops the copy between 8 KB chunks.
                while ((count = in.read(buffer)) > 0 && !isCancelled()) {
                    bytes.write(buffer, 0, count);
                }
                text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // finish keeps CANCELLED if that came first, but the exception is still thrown.
            finish(TaskState.FAILED);
            throw e;
        }
        // A cancel during the read leaves CANCELLED, and the partial text is never parsed.
        if (isCancelled()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text);
            List<AudioItem> items = new ArrayList<AudioItem>();
            // "tracks", each "url" and "type", "playOrder", "repeatMode" and "timestamp" are
            // required; a missing one throws JSONException, and state becomes FAILED.
            JSONArray tracks = json.getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                items.add(new AudioItem(track.getString("url"), track.optString("title"), track.optString("description"),
                        TrackType.fromToken(track.getString("type")), optString(track, "artist"),
                        optString(track, "album"), optString(track, "year")));
            }
            Playlist loaded = new PlaylistExpander(optString(json, "id"), optString(json, "title"))
                    .setTracks(items)
                    .setCurrentTrack(json.optInt("currentIndex", -1))
                    .setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")))
                    .setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")))
                    .setDescription(optString(json, "description"))
                    .setAuthor(optString(json, "author"))
                    .setImage(optString(json, "image"))
                    .setCategory(optString(json, "category"))
                    .setGenre(optString(json, "genre"))
                    .setLanguage(optString(json, "language"))
                    .setCreationTime(json.optLong("date"))
                    .setHistory(json.opt("history"))
                    .setSettings(json.opt("settings"))
                    .setStatistics(json.opt("statistics"))
                    .build();
            // Read after build; a missing timestamp fails the load before the playlist is kept.
            timestamp = json.getLong("timestamp");
            playlist = loaded;
            // build returns null when a list cannot be read or the expander was cancelled.
            finish(loaded != null ? TaskState.FINISHED : TaskState.FAILED);
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            finish(TaskState.FAILED);
        }
    }

    /**
     * Writes the playlist with the time now; an I/O error throws IOException (state FAILED), and so
     * does a cancel that came before the save started.
     */
    void save(Context context, String fileName) throws IOException {
        // A PlaylistFile saves once: any state but PENDING throws.
        if (!start()) {
            throw new IOException("Cancelled before saving " + fileName);
        }
        try {
            long now = System.currentTimeMillis();
            JSONObject json = new JSONObject();
            // JSONObject.put drops a name whose value is null. Such keys are absent in the file,
            // and load reads them back as null.
            json.put("timestamp", now);
            json.put("id", playlist.getId());
            json.put("title", playlist.getTitle());
            json.put("currentIndex", playlist.getCurrentIndex());
            json.put("playOrder", playlist.getPlayOrder().name());
            json.put("repeatMode", playlist.getRepeatMode().name());
            json.put("description", playlist.getDescription());
            json.put("author", playlist.getAuthor());
            json.put("image", playlist.getImage());
            json.put("category", playlist.getCategory());
            json.put("genre", playlist.getGenre());
            json.put("language", playlist.getLanguage());
            json.put("date", playlist.getDate());
            // wrap turns collections, maps and arrays into JSON, and gives null (key dropped) for
            // values it cannot convert.
            json.put("history", JSONObject.wrap(playlist.getHistory()));
            json.put("settings", JSONObject.wrap(playlist.getSettings()));
            json.put("statistics", JSONObject.wrap(playlist.getStatistics()));
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.getTracks()) {
                tracks.put(new JSONObject()
                        .put("url", item.getUrl())
                        .put("title", item.getTitle())
                        .put("description", item.getDetails())
                        .put("type", item.getSource().getToken())
                        .put("artist", item.getArtist())
                        .put("album", item.getAlbum())
                        .put("year", item.getYear()));
            }
            json.put("tracks", tracks);
            // MODE_PRIVATE replaces any earlier content of the file.
            OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            // Set only after the stream has closed without error.
            timestamp = now;
            finish(TaskState.FINISHED);
        } catch (JSONException e) {
            finish(TaskState.FAILED);
            // Wrapped so callers handle a single exception type.
            throw new IOException(e);
        } catch (IOException e) {
            finish(TaskState.FAILED);
            throw e;
        }
    }

    /** The loaded playlist; null before a successful load. */
    Playlist getPlaylist(Context context) {
        return playlist;
    }

    private static String optString(JSONObject json, String name) {
        // Absent keys and JSON null both become null, instead of the text optString would give.
        return json.isNull(name) ? null : json.optString(name);
    }

    private synchronized boolean start() {
        if (state != TaskState.PENDING) {
            return false;
        }
        state = TaskState.RUNNING;
        return true;
    }

    /** Ends a running task; a cancel that came first stays. */
    private synchronized void finish(TaskState end) {
        if (state == TaskState.RUNNING) {
            state = end;
        }
    }

    boolean isFailed() {
        return state == TaskState.FAILED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }
}
