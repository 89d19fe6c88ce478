/*
 * Handles LOAD, EXPAND and SAVE requests for playlists one at a time on the IntentService worker
 * thread. Each outcome is reported twice: as a broadcast, and as a status name persisted in a
 * private SharedPreferences file that the static is... helpers read back. LOAD reads a file
 * through PlaylistFile and checks its age. EXPAND rebuilds the static current playlist with tracks
 * from four string-array resources through PlaylistExpander, and can then save it. A CANCEL intent
 * is handled in onStartCommand on the main thread, which marks the running file or expander task;
 * the worker checks those marks once each step returns.
 */
package com.garvario.tamerhussni2016;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio77522_PlaylistManager extends IntentService {
    
    /**
     * Static, so every instance of this service and every caller of getCurrentPlaylist or
     * setCurrentPlaylist in the process share one playlist, and it outlives each service instance.
     * The worker thread replaces it only after a LOAD or EXPAND succeeds.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and read or mark this
     * field and playlistExpander while onHandleIntent on the worker thread replaces them. It holds
     * the most recent load or save task and is not cleared when that task ends.
     */
    private volatile PlaylistFile playlistFile = null;
    private volatile PlaylistExpander playlistExpander = null;
    /**
     * In-memory copy of the last value given to setStatus. broadcastError and the NOT_LOADED
     * broadcast read it, so a status must be set before they are called. Each new instance starts
     * at UNKNOWN, whatever value is persisted.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and never reset by this instance. LOAD and EXPAND requests
     * handled afterwards by the same instance therefore take their cancelled branches.
     */
    private volatile boolean cancelled = false;
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null on cancel, failure, staleness, a missing file or an I/O error, and the status
     * says which. Cancel returns without changing the status, so the caller sees it still LOADING;
     * isFailed sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistFile = new PlaylistFile();
        if (playlistFile == null) {
            return playlist;
        }
        try {
            // The clock is read before the file is loaded, so time spent reading does not count
            // toward the file's age.
            final long currentTimeMillisecs = System.currentTimeMillis();
            // open the file and start reading it
            playlistFile.load(this, filename);
            if (playlistFile.isCancelled()) {
                // the currently loading file was cancelled
                return playlist;
            }
            if (playlistFile.isFailed()) {
                // the file could not be loaded
                setStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;
            }
            // check the age of the file
            long ageInMillisecs = currentTimeMillisecs - playlistFile.timestamp;
            // A maxAgeMillisecs of zero or less turns the age check off. Otherwise a timestamp in
            // the future (negative age) also counts as stale. With the one-day default of
            // 86,400,000: now 100,000,000 and timestamp 10,000,000 give age 90,000,000, which is
            // over the limit, so STALE. A timestamp of 20,000,000 gives 80,000,000 and passes.
            if ((maxAgeMillisecs > 0) && ((ageInMillisecs < 0) || (ageInMillisecs > maxAgeMillisecs))) {
                // the file is too old
                setStatus(PlaylistStatus.STALE);
                return playlist;
            }
            // get the Playlist object
            playlist = playlistFile.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
        }
        catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
            return playlist;
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
            return playlist;
        }
        return playlist;
    }
    
    /**
     * Static, so any ContextWrapper, an Activity for instance, can poll the status that setStatus
     * persisted under the same preferences file and STATUS key. Returns UNKNOWN when the key is
     * absent. A stored string that is not a PlaylistStatus constant name makes Enum.valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences statusSharedPreferences =
            contextWrapper.getSharedPreferences("com.garvario.tamerhussni2016.Audio77522.PlaylistManager",
                    Context.MODE_PRIVATE);
        if ((statusSharedPreferences != null) && statusSharedPreferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(
                statusSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * EXPAND and SAVE both read currentPlaylist, so a caller can set it here before sending
     * either.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Validates first: a null playlist, or a null or empty filename, gives ERROR_SAVING and an
     * error broadcast with no write attempted. Otherwise the status moves from SAVING to SAVED and
     * PLAYLIST_SAVED carries the filename. An IOException from save gives ERROR_SAVING and an
     * error broadcast instead.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            // setStatus has to come first because broadcastError copies the status field into its
            // STATUS extra.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Set again here because this method is also reached from EXPAND, where the status is
        // EXPANDED at this point.
        setStatus(PlaylistStatus.SAVING);
        // Kept in the field so a CANCEL arriving in onStartCommand can mark this save task as
        // cancelled.
        playlistFile = new PlaylistFile(playlist);
        if (playlistFile == null) {
            return;
        }
        try {
            playlistFile.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.garvario.tamerhussni2016.Audio77522.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(broadcastIntent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
    }

    /**
     * Updates the field first, then persists the enum name with commit. commit writes
     * synchronously on the calling worker thread, so a readStatus call made afterwards sees the
     * new value. If the preferences or editor is null, only persistence is skipped; the field
     * still changes.
     */
    private void setStatus(PlaylistStatus inStatus) {
        status = inStatus;
        SharedPreferences statusSharedPreferences =
                getSharedPreferences("com.garvario.tamerhussni2016.Audio77522.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (statusSharedPreferences != null) {
            SharedPreferences.Editor statusEditor = statusSharedPreferences.edit();
            if (statusEditor != null) {
                statusEditor.putString("STATUS", inStatus.name());
                statusEditor.commit();
            }
        }
    }

    /**
     * Every error broadcast carries the current status name, so receivers can tell ERROR_SAVING,
     * ERROR_EXPANDING, CANCELLED_LOADING and the rest apart. The filename and playlist id are
     * added only when non-null, so a receiver must allow either one to be missing.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent2 = new Intent();
        intent2.setAction("com.garvario.tamerhussni2016.Audio77522.PlaylistManager.broadcast.ERROR");
        intent2.addCategory(Intent.CATEGORY_DEFAULT);
        intent2.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent2.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent2.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent2);
    }

    /**
     * These helpers read the persisted status, not the field, so they reflect whichever instance
     * wrote last. They keep reporting a busy status if the process ends before a final status is
     * written.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }
    
    /**
     * The name given to IntentService is used for its worker thread.
     */
    public Audio77522_PlaylistManager() {
        super("Audio77522_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        // While the status is SAVING the file task is left alone, so destruction does not mark a
        // save in progress as cancelled. A CANCEL intent does mark it, since onStartCommand has no
        // such check.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null) {
                if (playlistFile.isPending() || playlistFile.isRunning()) {
                    // cancel any existing file loading or saving
                    playlistFile.state = TaskState.CANCELLED;
                }
            }
        }
        // The expander, unlike the file task, is cancelled while pending or running whatever the
        // status is.
        if ((playlistExpander != null)
                && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            // cancel any existing playlist expanding
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if ("com.garvario.tamerhussni2016.Audio77522.PlaylistManager.action.LOAD".equals(action)) {
            // LOADING is persisted before the filename is checked, so isLoadingOrExpanding reports
            // true for the whole request, including the time spent inside loadPlaylist.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME");
            // The default maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. A caller
            // passes zero or less to accept a file of any age.
            final long maxAgeMillisecs = intent.getLongExtra(
                    "com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    24 * 60 * 60 * 1000);
            if ((filename == null) || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Checked after loadPlaylist returns, so a cancel that arrived mid-load is caught
                // even though loadPlaylist returned early with the status still LOADING. The
                // expander test looks at whatever expander an earlier EXPAND left in the field.
                if (cancelled
                        || ((playlistFile != null) && playlistFile.isCancelled())
                        || ((playlistExpander != null) && playlistExpander.isCancelled())) {
                    // CANCELLED_LOADING overwrites whatever loadPlaylist set, and the error
                    // broadcast then carries it.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent intent2 = new Intent();
                        intent2.setAction("com.garvario.tamerhussni2016.Audio77522.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist is replaced only here, on success; failures and
                        // cancels leave the previous one in place.
                        currentPlaylist = playlist;
                        intent2.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(intent2);
                    }
                } else {
                    Intent intent2 = new Intent();
                    intent2.setAction("com.garvario.tamerhussni2016.Audio77522.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intent2.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here is NOT_FOUND, STALE or ERROR_LOADING, depending on
                    // why loadPlaylist returned null.
                    intent2.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS", status.name());
                    intent2.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent2);
                }
            }
        } else if ("com.garvario.tamerhussni2016.Audio77522.PlaylistManager.action.EXPAND".equals(action)) {
            // EXPANDING is persisted before anything else, so isExpanding and the combined helpers
            // report true from here until a final status is set.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist newPlaylist = null;
            String playlistId = null;
            // Read once into a local so the whole expansion works on one playlist, even if
            // setCurrentPlaylist replaces the static field meanwhile.
            final Playlist currentPlaylistCopy = currentPlaylist;
            if (currentPlaylistCopy != null) {
                playlistId = currentPlaylistCopy.getId(); 
                // Callers must supply all four ids. A missing extra yields 0, which getStringArray
                // cannot resolve, and it answers with Resources.NotFoundException.
                final int filesResId = intent.getIntExtra(
                        "com.garvario.tamerhussni2016.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra(
                        "com.garvario.tamerhussni2016.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra(
                        "com.garvario.tamerhussni2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResId = intent.getIntExtra(
                        "com.garvario.tamerhussni2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra(
                        "com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME");
                // A null filename passes this test because equals(null) is false. With the flag
                // set, savePlaylist then rejects it and reports ERROR_SAVING after the EXPANDED
                // broadcast; an empty filename turns the save off.
                final boolean saveAfterExpanding =
                        (("".equals(filename) == false)
                                && intent.getBooleanExtra(
                                        "com.garvario.tamerhussni2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                        false));
                // A cancel that arrived before this point skips the expansion entirely, and the
                // check at the end sees CANCELLED_EXPANDING and adds nothing.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylistCopy.getId());
                } else if (currentPlaylistCopy != null) {
                    Resources thisResources = getResources();
                    if (thisResources != null) {
                        // Stored in the field before building, so a CANCEL in onStartCommand or a
                        // call to onDestroy can reach it while build runs.
                        playlistExpander = new PlaylistExpander(currentPlaylistCopy.getId(),
                                currentPlaylistCopy.getTitle());
                        if (playlistExpander != null) {
                            final String[] files = thisResources.getStringArray(filesResId);
                            final String[] titles = thisResources.getStringArray(titlesResId);
                            final String[] descriptions = thisResources.getStringArray(descriptionsResId);
                            final String[] trackTypes = thisResources.getStringArray(trackTypesResId);
                            // Description, genre, image and language are copied from the current
                            // playlist, and the id and title went to the constructor. The tracks
                            // come from the four resource arrays.
                            newPlaylist = playlistExpander.setDescription(currentPlaylistCopy.getDescription())
                                    .setGenre(currentPlaylistCopy.getGenre())
                                    .setImage(currentPlaylistCopy.getImage())
                                    .setLanguage(currentPlaylistCopy.getLanguage())
                                    .setTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }
                if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                    // The cancelled status has already been set and broadcast above.
                } else if (playlistExpander != null && playlistExpander.isCancelled()) {
                    // the currently expanding playlist was cancelled
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (newPlaylist != null) {
                    // EXPANDED is set before the broadcast and before any save. A save that
                    // follows then moves the status on to SAVING, and then to SAVED or
                    // ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    
                    if (newPlaylist != null) {
                        Intent intent2 = new Intent();
                        intent2.setAction("com.garvario.tamerhussni2016.Audio77522.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the shared one before the broadcast goes
                        // out, so a receiver that calls getCurrentPlaylist gets the new one.
                        currentPlaylist = newPlaylist;
                        intent2.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                        sendBroadcast(intent2);
                    }
                    
                    // The save runs synchronously on this worker thread, so the next queued intent
                    // waits until it finishes.
                    if (saveAfterExpanding) {
                        // immediately save the new playlist
                        savePlaylist(newPlaylist, filename);
                    }
                } else {
                    // Reached when getResources or build gave null without a cancel; the error
                    // carries the old playlist's id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                // There is no current playlist to expand, so the error broadcast carries neither a
                // filename nor an id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if ("com.garvario.tamerhussni2016.Audio77522.PlaylistManager.action.SAVE".equals(action)) {
            // Set here and again inside savePlaylist. A null currentPlaylist still ends as
            // ERROR_SAVING there.
            setStatus(PlaylistStatus.SAVING);
            final String filename =
                    intent.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME");
            savePlaylist(currentPlaylist, filename);
        } else if ("com.garvario.tamerhussni2016.Audio77522.PlaylistManager.action.CANCEL".equals(action)) {
        }
    }
     
    /**
     * Runs on the main thread as each intent arrives, before it is queued. That is why CANCEL is
     * handled here: onHandleIntent would only see it after the running request finished.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.garvario.tamerhussni2016.Audio77522.PlaylistManager.action.CANCEL".equals(action)) {
                // set the cancelled flag
                cancelled = true;
                if (playlistFile != null) {
                    // cancel any existing loading or saving
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    // cancel any existing expanding
                    playlistExpander.cancel();
                }
                // stop this IntentService
                stopSelf();
            }
        }
        // The CANCEL intent still goes to super and is queued like any other; its branch in
        // onHandleIntent does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
