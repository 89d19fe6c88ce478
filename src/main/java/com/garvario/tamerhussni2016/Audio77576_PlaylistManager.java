/*
 * Runs playlist jobs one at a time on an IntentService worker thread. A LOAD intent reads a
 * playlist file and accepts it only when it is not older than a maximum age. An EXPAND intent
 * rebuilds the current playlist with tracks from four string-array resources, and a SAVE intent
 * writes the current playlist to a file. Progress goes through setStatus into a field and into
 * private shared preferences, which other components poll through the static getStatus helpers,
 * while results and failures go out as broadcasts. A CANCEL intent is handled in onStartCommand on
 * the main thread, so it can reach the file task and expander while a queued job is still running.
 */
package com.garvario.tamerhussni2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;

/**
 * Service that loads, expands and saves playlists in the background.
 */
public class Audio77576_PlaylistManager extends IntentService {

    // Intent actions:
    private static final String ACTION_LOAD =
            "com.garvario.tamerhussni2016.Audio77576.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.garvario.tamerhussni2016.Audio77576.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.garvario.tamerhussni2016.Audio77576.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.garvario.tamerhussni2016.Audio77576.PlaylistManager.action.CANCEL";

    // Broadcasts:
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.garvario.tamerhussni2016.Audio77576.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.garvario.tamerhussni2016.Audio77576.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.garvario.tamerhussni2016.Audio77576.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.garvario.tamerhussni2016.Audio77576.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Sent by broadcastError with the current status name in EXTRA_STATUS, plus the file name or
     * playlist ID when the caller has one.
     */
    private static final String BROADCAST_ERROR =
            "com.garvario.tamerhussni2016.Audio77576.PlaylistManager.broadcast.ERROR";

    // Intent actions parameters:
    // (For EXPAND)
    private static final String EXTRA_FILENAME =
            "com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME";
    /**
     * Honoured only together with a non-empty EXTRA_FILENAME, under which the expanded playlist is
     * then saved.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.garvario.tamerhussni2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Each of the four resource-ID extras names a string array read with Resources.getStringArray
     * during EXPAND; an absent extra reads as 0.
     */
    private static final String EXTRA_FILES_RES_ID =
            "com.garvario.tamerhussni2016.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.garvario.tamerhussni2016.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.garvario.tamerhussni2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.garvario.tamerhussni2016.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    // (For LOAD)
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS";
    // (For broadcasts)
    private static final String EXTRA_PLAYLIST_ID =
            "com.garvario.tamerhussni2016.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Carries a PlaylistStatus name as produced by name(), so a receiver can turn it back into the
     * enum with valueOf.
     */
    private static final String EXTRA_STATUS =
            "com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS";

    // Default maximum age of a playlist: 1 day.
    private static final long DEFAULT_MAX_AGE_MILLISECS =
            1 * 24 * 60 * 60 * 1000;

    // Shared preferences constants:
    private static final String PREFS_NAME =
            "com.garvario.tamerhussni2016.Audio77576.PlaylistManager";
    /**
     * Key under which setStatus stores the status name; getStatus reads it back through any
     * context, which lets callers outside the service follow progress.
     */
    private static final String PREF_STATUS = "STATUS";

    /**
     * The name given to IntentService labels its worker thread.
     */
    public Audio77576_PlaylistManager() {
        super("Audio77576_PlaylistManager");
    }

    // API for other classes:

    // Get the status of the manager.

    /**
     * Get the status of the playlist manager.
     *
     * @param ctx The {code ContextWrapper} to use.
     *
     * @return The manager status {@code PlaylistStatus} value.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        // UNKNOWN is returned when no status has been stored yet, for example before the first job
        // runs.
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences settings =
                ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if ((settings != null) && settings.contains(PREF_STATUS)) {
            // valueOf throws IllegalArgumentException for a string that is not a PlaylistStatus
            // constant name; setStatus stores only name() values.
            ret = PlaylistStatus.valueOf(settings.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return ret;
    }

    /**
     * Get the current playlist being played/managed.
     *
     * @return The current playlist or null if there is none.
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    // Set the current playlist.
    static void setCurrentPlaylist(Playlist pls) {
        // The field is static, so the playlist outlives this service instance and is visible to
        // every caller in the process; LOAD and EXPAND replace it on success.
        currentPlaylist = pls;
    }

    /**
     * Check if the manager is loading or expanding, and returns false
     * otherwise.
     *
     * @param ctx The context wrapper to use.
     *
     * @return true if the manager is loading or expanding, otherwise false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        // Reads the persisted status, so the answer reflects the last step a job recorded.
        return (status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Check if the manager is saving or expanding, and returns false
     * otherwise.
     *
     * @param ctx The context wrapper to use.
     *
     * @return true if the manager is saving or expanding, otherwise false.
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return (status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Check if the manager is expanding and returns false otherwise.
     *
     * @param ctx The context wrapper to use.
     *
     * @return true if the manager is expanding, otherwise false.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return (status == PlaylistStatus.EXPANDING);
    }

    // The current playlist being managed.
    private static Playlist currentPlaylist;
    // Last playlist file loaded or saved.
    //
    // Volatile for possible cancelling on other threads.
    private volatile PlaylistFile cache;
    // Playlist expander being used to expand a playlist.
    //
    // Volatile for possible cancelling on other threads.
    private volatile PlaylistExpander expander;
    /**
     * Mirror of the persisted status; broadcastError and the NOT_LOADED broadcast read it, so it
     * must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent and never cleared on this instance, so every later LOAD or EXPAND
     * handled by the same instance ends as cancelled.
     */
    private volatile boolean cancelled;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Skipped while the status is SAVING, so a save under way is not marked cancelled when the
        // service is torn down; other pending or running file tasks are.
        if (status != PlaylistStatus.SAVING && cache != null &&
                (cache.isPending() || cache.isRunning())) {
            cache.state = TaskState.CANCELLED;
        }
        // Only an expander that has not finished is cancelled.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // IntentService feeds intents to a single worker thread in order, so a CANCEL handled only
        // in onHandleIntent would wait behind the job it is meant to stop; onStartCommand sees it
        // as soon as it arrives.
        if( intent != null ) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag covers jobs that have no file task or expander yet, such as an EXPAND
                // still waiting in the queue.
                cancelled = true;
                if (cache != null) {
                    cache.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still queued by the superclass; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first so polling callers see the manager as busy while the
                // file is read.
                setStatus(PlaylistStatus.LOADING);
                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 24*60*60*1000 = 86,400,000 ms; a value of 0 or less turns off the
                // age check in loadPlaylist.
                long maxAgeMilliSecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                DEFAULT_MAX_AGE_MILLISECS);
                if ((filename != null) && !"".equals(filename)) {
                    Playlist pls = loadPlaylist(filename, maxAgeMilliSecs);
                    // Any of the three cancel markers wins over the load result, so a playlist
                    // read just before a cancel is dropped and the current playlist stays as it
                    // was.
                    if (cancelled ||
                            ((cache != null) && cache.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        setStatus( PlaylistStatus.CANCELLED_LOADING);
                        broadcastError( filename, null);
                    } else if (pls != null) {
                        if (pls != null) {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast so a receiver that calls
                            // getCurrentPlaylist sees it; the status stays FRESH as loadPlaylist
                            // set it.
                            setCurrentPlaylist(pls);
                            i.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(i);
                        }
                    } else {
                        // Error or not found.
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is the one loadPlaylist set: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        i.putExtra(EXTRA_STATUS, status.name());
                        i.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(i);
                    }
                } else {
                    // A null or empty name fails at once without creating a file task, and the
                    // error broadcast has no file extra when the name is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist pls = getCurrentPlaylist();
                if (pls != null) {
                    // Kept so the failure broadcasts below can name the playlist even when no
                    // expander was built.
                    final String plsID = pls.getId();
                    final int filesResID =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResID =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descsResID =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResID =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename =
                            intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs both a non-empty name and the flag; the write
                    // happens only after the EXPANDED broadcast.
                    final boolean save = (!"".equals(filename)) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                    false);
                    Playlist newPls = null;
                    // A CANCEL received before this point stops the job before any resources are
                    // read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,pls.getId());
                    } else if( pls != null ) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the volatile field before building so a CANCEL on the main
                            // thread can reach it through expander.cancel().
                            expander = new PlaylistExpander(pls.getId(),
                                    pls.getTitle());
                            if (expander != null) {
                                // Each of the four IDs must name an existing string array, since
                                // getStringArray throws Resources.NotFoundException for an unknown
                                // ID.
                                String[] files =
                                        res.getStringArray(filesResID);
                                String[] titles =
                                        res.getStringArray(titlesResID);
                                String[] descriptions =
                                        res.getStringArray(descsResID);
                                String[] trackTypes =
                                        res.getStringArray(trackTypesResID);
                                // Description, author, creation time and image come from the
                                // current playlist; the tracks come only from the resource arrays.
                                newPls = expander.setDescription(pls.getDescription()).
                                        setAuthor(pls.getAuthor()).
                                        setCreationTime(pls.getDate()).
                                        setImage(pls.getImage()).
                                        setTracks(files, titles, descriptions,
                                                trackTypes).
                                        build();
                            }
                        }
                    }
                    // The branches are checked in order: an early cancel, a cancel during
                    // building, a built playlist, and last a null result, which also covers a
                    // missing Resources object.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancelled status has already been set and broadcast above.
                    } else if ((expander != null) && expander.isCancelled()) {
                        // Someone cancelled the operation.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,plsID);
                    } else if (newPls != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (newPls != null) {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before the broadcast,
                            // so the ID sent is the new playlist's ID.
                            setCurrentPlaylist(newPls);
                            i.putExtra(EXTRA_PLAYLIST_ID, newPls.getId());
                            sendBroadcast(i);
                        }
                        if (save) {
                            // Saving moves the status on from EXPANDED to SAVING and then to SAVED
                            // or ERROR_SAVING, each with its own broadcast.
                            savePlaylist(newPls, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null,plsID);
                    }
                } else {
                    // With no current playlist there is nothing to expand, and the error carries
                    // neither a file name nor an ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null,null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current when this job runs, which may come from a
                // LOAD or EXPAND queued earlier.
                savePlaylist(getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // It is handled by onStartCommand.
            }
        }
    }

    // Save a playlist.
    private void savePlaylist(Playlist pls, String filename) {
        // Needs a playlist and a non-empty name; otherwise execution drops to the ERROR_SAVING
        // report at the end.
        if( (pls != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // cache now holds the save task, so onDestroy and CANCEL act on this save rather than
            // on an earlier load.
            cache = new PlaylistFile(pls);
            if( cache != null ) {
                try {
                    cache.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_SAVED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(i);
                    // Returning keeps the success path away from the error report below; an
                    // IOException falls through to it instead.
                    return;
                } catch (java.io.IOException io) {
                    io.printStackTrace();
                }
            } else {
                return;
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    // Load a playlist file.
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist ret = null;
        cache = new PlaylistFile();
        if( cache != null ) {
            try {
                // The time is taken before reading, so age counts from the start of the load.
                // Example: a file stamped 90,000,000 ms before loadTime, checked against the
                // default of 86,400,000 ms, is stale and yields no playlist.
                final long loadTime = System.currentTimeMillis();
                cache.load(this, filename);
                // A task that was cancelled but not failed sets no status here, leaving LOADING;
                // the caller then sees cache.isCancelled() and reports CANCELLED_LOADING.
                if (!cache.isCancelled() && !cache.isFailed()) {
                    final long age = loadTime - cache.timestamp;
                    // A negative age, meaning a timestamp later than loadTime, also counts as
                    // stale; a limit of 0 or less accepts any age.
                    if( (maxAgeMilliSecs > 0) && ((age < 0) ||
                            (age > maxAgeMilliSecs)) ) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        ret = cache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (cache.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException nf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (java.io.IOException io) {
                io.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
        }
        return ret;
    }

    // Update the status of the playlist manager.
    private void setStatus( PlaylistStatus s ) {
        // The field is set first so this instance's broadcasts carry the new status, then the name
        // is written for getStatus readers.
        status = s;
        SharedPreferences settings =
                getSharedPreferences(PREFS_NAME , MODE_PRIVATE);
        if( settings != null ) {
            SharedPreferences.Editor edit = settings.edit();
            if( edit != null ) {
                edit.putString(PREF_STATUS, s.name());
                // commit writes synchronously on the worker thread, so the stored status is
                // current before any broadcast that follows is sent.
                edit.commit();
            }
        }
    }

    // Broadcast an error.
    private void broadcastError( String file, String plsID ) {
        // The status extra comes from the field, so callers set the failure status before calling;
        // the file and ID extras are added only when non-null.
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if( file != null ) {
            i.putExtra(EXTRA_FILENAME, file);
        }
        if( plsID != null ) {
            i.putExtra(EXTRA_PLAYLIST_ID, plsID);
        }
        sendBroadcast(i);
    }

}
