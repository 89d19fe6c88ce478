package com.garvario.tamerhussni2016;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from tracks appended by setTracks. build() expands every entry of type
 * {@code playlist} (an M3U list: an asset path under the playlist's folder, or an http URL) into
 * the tracks it names, in place; the list's entries that are http URLs become remote files (live
 * streams when their #EXTINF length is negative), the others assets relative to the list's own
 * folder. #EXTINF titles of the form "Artist - Title" give the artist, #EXTALB the album.
 * <p>
 * The screens build with {@code new PlaylistExpander(Context)} on the main thread. The managers
 * build with {@code new PlaylistExpander(id, title)} on their worker thread; they run in the process
 * of the screen that built their placeholder playlist, so asset lists are read through that
 * screen's application context. cancel() may come from another thread while build() runs: it
 * closes the list being downloaded, and build() then returns null.
 */
final class PlaylistExpander {
    /** The application context of the last screen expander, for the managers' expanders. */
    private static volatile Context applicationContext;

    /**
     * Null when the id-and-title constructor ran before any screen expander; asset lists then fail
     * with IOException and only remote lists can expand.
     */
    private Context context;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private volatile TaskState state = TaskState.PENDING;
    private volatile HttpURLConnection connection;

    String id;
    String title;
    PlayOrder playOrder;
    RepeatMode repeatMode;
    int currentTrack = -1;
    String description;
    String author;
    String image;
    String category;
    String genre;
    String language;
    long date;
    Object history;
    Object settings;
    Object statistics;

    PlaylistExpander(Context context) {
        this.context = context;
        Context application = context.getApplicationContext();
        // getApplicationContext can return null, so the given context is kept instead. Every new
        // screen expander replaces the shared value.
        applicationContext = application != null ? application : context;
    }

    PlaylistExpander(String id, String title) {
        // Read once here, so a screen expander built later does not reach this instance.
        this.context = applicationContext;
        this.id = id;
        this.title = title;
    }

    PlaylistExpander setId(String id) {
        this.id = id;
        return this;
    }

    /** Appends one track per index of the four resource arrays. */
    PlaylistExpander setTracks(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
        Resources resources = context.getResources();
        return setTracks(resources.getStringArray(filesId), resources.getStringArray(titlesId),
                resources.getStringArray(descriptionsId), resources.getStringArray(typesId));
    }

    /** Appends one track per file; a missing title, description or type is empty, or a file. */
    PlaylistExpander setTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        for (int i = 0; i < files.length; i++) {
            tracks.add(new AudioItem(files[i], at(titles, i), at(descriptions, i), TrackType.fromToken(at(types, i)),
                    null, null, null));
        }
        return this;
    }

    PlaylistExpander setTracks(List<AudioItem> items) {
        if (items != null) {
            tracks.addAll(items);
        }
        return this;
    }

    private static String at(String[] values, int i) {
        // A missing array or one shorter than files yields null for that index rather than an
        // exception.
        return values != null && i < values.length ? values[i] : null;
    }

    /** Nothing reads a playlist's source, so it is not kept. */
    PlaylistExpander setSource(PlaylistSource source) {
        return this;
    }

    /** Nothing reads a playlist's owner, so it is not kept. */
    PlaylistExpander setOwner(String owner) {
        return this;
    }

    PlaylistExpander setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /** The current index of the built playlist (none when out of range). */
    PlaylistExpander setCurrentTrack(int index) {
        this.currentTrack = index;
        return this;
    }

    PlaylistExpander setDescription(String description) {
        this.description = description;
        return this;
    }

    PlaylistExpander setAuthor(String author) {
        this.author = author;
        return this;
    }

    PlaylistExpander setImage(String image) {
        this.image = image;
        return this;
    }

    PlaylistExpander setCategory(String category) {
        this.category = category;
        return this;
    }

    PlaylistExpander setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    PlaylistExpander setLanguage(String language) {
        this.language = language;
        return this;
    }

    /** The creation time in ms; the build time when not set. */
    PlaylistExpander setCreationTime(long date) {
        this.date = date;
        return this;
    }

    PlaylistExpander setHistory(Object history) {
        this.history = history;
        return this;
    }

    PlaylistExpander setSettings(Object settings) {
        this.settings = settings;
        return this;
    }

    PlaylistExpander setStatistics(Object statistics) {
        this.statistics = statistics;
        return this;
    }

    /** Expands the lists and builds the playlist; null when cancelled or a list can't be read. */
    Playlist build() {
        // build runs once: a second call, or a call after cancel, returns null at once.
        if (!moveState(TaskState.PENDING, TaskState.RUNNING)) {
            return null;
        }
        try {
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (AudioItem track : tracks) {
                if (track.getSource() == TrackType.PLAYLIST) {
                    items.addAll(expand(track));
                } else {
                    items.add(track);
                }
            }
            Playlist playlist = new Playlist(this, items);
            // A cancel that lands after expansion still makes this fail, so a cancelled build
            // never returns a playlist.
            return moveState(TaskState.RUNNING, TaskState.FINISHED) ? playlist : null;
        } catch (IOException e) {
            // This fails when cancel came first, so the "Cancelled" exceptions thrown below are
            // not logged.
            if (moveState(TaskState.RUNNING, TaskState.FAILED)) {
                e.printStackTrace(); // not a cancel
            }
            return null;
        } catch (RuntimeException e) {
            if (!isCancelled()) {
                throw e;
            }
            return null; // the JDK's connection may fail so when cancel() disconnects it mid-request
        }
    }

    /** The tracks that the list names. */
    private List<AudioItem> expand(AudioItem list) throws IOException {
        String url = list.getUrl();
        boolean remote = url.startsWith("http://") || url.startsWith("https://");
        InputStream in;
        if (remote) {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setConnectTimeout(15000);
            http.setReadTimeout(15000);
            // Published before the cancel check. A cancel after this line can disconnect the
            // request, and one before it is caught by the check, so neither slips through.
            connection = http;
            if (isCancelled()) {
                throw new IOException("Cancelled");
            }
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + http.getResponseCode() + " for " + url);
            }
            in = http.getInputStream();
        } else {
            if (context == null) {
                throw new IOException("No context to read the asset " + url);
            }
            // The asset folder is the id up to its first '/', or the whole id. For example, id
            // "talks/2016" with url "lists/a.m3u" opens "talks/lists/a.m3u".
            String folder = id == null || id.indexOf('/') < 0 ? id : id.substring(0, id.indexOf('/'));
            in = context.getAssets().open(folder + "/" + url);
        }
        // The list's own directory with its trailing slash, for example "lists/a.m3u" gives
        // "lists/". A url without '/' gives "", so entries sit beside it.
        String base = url.substring(0, url.lastIndexOf('/') + 1);
        List<AudioItem> items = new ArrayList<AudioItem>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String extTitle = null;
            String artist = null;
            String album = null;
            boolean live = false;
            String line;
            while ((line = reader.readLine()) != null) {
                // Checked per line because asset lists have no connection to disconnect; this is
                // their only way to stop.
                if (isCancelled()) {
                    throw new IOException("Cancelled");
                }
                // A byte order mark is removed wherever it appears, not only at the start of the
                // file.
                line = line.replace("\uFEFF", "").trim();
                if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    // The length is the text between "#EXTINF:" (8 characters) and the first
                    // comma. For example, "#EXTINF:-1,Radio - News" gives "-1": live, artist
                    // "Radio", title "News".
                    String length = comma < 0 ? line.substring(8) : line.substring(8, comma);
                    live = length.trim().startsWith("-");
                    extTitle = comma < 0 ? null : line.substring(comma + 1).trim();
                    // Only the first " - " splits, so "A - B - C" gives artist "A" and title "B -
                    // C".
                    int dash = extTitle == null ? -1 : extTitle.indexOf(" - ");
                    artist = dash < 0 ? null : extTitle.substring(0, dash).trim();
                    extTitle = dash < 0 ? extTitle : extTitle.substring(dash + 3).trim();
                } else if (line.startsWith("#EXTALB:")) {
                    // Unlike the title, artist and live flag, the album is not reset after an
                    // entry; it applies to every later entry until the next #EXTALB.
                    album = line.substring(8).trim();
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    boolean link = line.startsWith("http://") || line.startsWith("https://");
                    String track = link ? line : remote ? new URL(new URL(url), line).toString() : base + line;
                    // Live comes only from the #EXTINF just before the entry. Asset entries are
                    // never streams.
                    TrackType type = link || remote ? (live ? TrackType.STREAM : TrackType.FILE) : TrackType.ASSET;
                    // Without a title, the name is the entry's last path segment.
                    String name = extTitle != null && extTitle.length() > 0 ? extTitle : line.substring(line.lastIndexOf('/') + 1);
                    items.add(new AudioItem(track, name, list.getDetails(), type, artist, album, null));
                    // Reset so an entry without its own #EXTINF does not inherit the previous
                    // one's.
                    extTitle = null;
                    artist = null;
                    live = false;
                }
            }
        } finally {
            reader.close();
            // Cleared so a later cancel does not disconnect a finished request.
            connection = null;
        }
        return items;
    }

    /**
     * Synchronized with cancel(), so a transition and a cancel cannot interleave.
     */
    private synchronized boolean moveState(TaskState from, TaskState to) {
        if (state != from) {
            return false;
        }
        state = to;
        return true;
    }

    /** Stops the expansion from any thread; build() then returns null. */
    void cancel() {
        synchronized (this) {
            // Set whatever the current state, even FINISHED or FAILED.
            state = TaskState.CANCELLED;
        }
        // Read once into a local because expand() may clear the field meanwhile.
        HttpURLConnection http = connection;
        if (http != null) {
            // Disconnecting breaks a blocked connect or read. build() then treats the resulting
            // exception as a cancel.
            http.disconnect();
        }
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /** Not started yet. */
    boolean isPending() {
        return state == TaskState.PENDING;
    }

    /** Expanding now. */
    boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
