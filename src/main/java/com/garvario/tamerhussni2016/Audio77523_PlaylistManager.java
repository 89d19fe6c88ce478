/*
 * Keeps one static current playlist and changes it through three queued actions: LOAD replaces it
 * with a file read by PlaylistFile if that file is young enough, EXPAND rebuilds it with tracks
 * from four string-array resources through PlaylistExpander and can save it, and SAVE writes it to
 * a file. Every step writes a status name to private SharedPreferences under this class's own file
 * name, which the static readStatus and is... helpers poll. Outcomes also go out as broadcasts
 * carrying the filename, playlist id or status. A CANCEL intent is handled in onStartCommand on
 * the main thread; the worker looks at the cancel marks after each step returns.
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

/**
 * Loads, saves and expands playlists on a worker thread so that the
 * application user interface remains responsive while these operations take place. 
 */
public class Audio77523_PlaylistManager extends IntentService {
    
    /**
     * Shared by every instance and by callers of the static accessors, and kept across service
     * restarts within the process. The worker replaces it only after a successful LOAD or EXPAND.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because the main thread, in onStartCommand and onDestroy, marks this task and the
     * expander while the worker thread creates and reads them. It holds the latest load or save
     * task and is not cleared afterwards.
     */
    private volatile PlaylistFile playlistFile = null;
    private volatile PlaylistExpander playlistExpander = null;
    /**
     * Mirrors the last value passed to setStatus. The broadcasts copy their STATUS extra from
     * here, which is why every path sets the status before it broadcasts. A fresh instance starts
     * at UNKNOWN, whatever is persisted.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only CANCEL sets this flag, and nothing resets it. Every LOAD or EXPAND that this instance
     * handles afterwards ends in its cancelled branch.
     */
    private volatile boolean cancelled = false;
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null on every failure path, with the status telling them apart. Cancel returns with
     * the status left at LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistFile = new PlaylistFile();
        if (playlistFile == null) {
            return playlist;
        }
        try {
            // The current time is taken before reading, so the age reflects the file's timestamp
            // rather than how long the read took.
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
            // A limit of zero or less skips the check. Otherwise a negative age, meaning a
            // timestamp after now, is stale too. Example with the default of 86,400,000: now
            // 50,000,000 and timestamp 60,000,000 give -10,000,000, so STALE. Timestamp 0 gives
            // 50,000,000, within the limit.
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
     * Lets an Activity or any other ContextWrapper read the status that setStatus stored under
     * this class's preferences file. Gives UNKNOWN if STATUS was never written. A stored name that
     * matches no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences statusSharedPreferences =
            contextWrapper.getSharedPreferences("com.garvario.tamerhussni2016.Audio77523.PlaylistManager",
                    Context.MODE_PRIVATE);
        if ((statusSharedPreferences != null) && statusSharedPreferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(
                statusSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Both EXPAND and SAVE act on currentPlaylist, so this is how a caller supplies one without a
     * LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename fails before any I/O, with ERROR_SAVING and an
     * error broadcast. A successful save goes SAVING, then SAVED, and PLAYLIST_SAVED names the
     * file. An IOException gives ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            // The status is set before the broadcast because broadcastError reads the status field
            // for its extra.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Needed because the EXPAND path calls this method while the status is EXPANDED.
        setStatus(PlaylistStatus.SAVING);
        // Held in the field so that a CANCEL handled in onStartCommand can mark this save.
        playlistFile = new PlaylistFile(playlist);
        if (playlistFile == null) {
            return;
        }
        try {
            playlistFile.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.garvario.tamerhussni2016.Audio77523.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * The field changes first, then the enum name is written with commit. That write is
     * synchronous on the worker thread, so a later readStatus returns it. A null preferences
     * object or editor skips only the write.
     */
    private void setStatus(PlaylistStatus inStatus) {
        status = inStatus;
        SharedPreferences statusSharedPreferences =
                getSharedPreferences("com.garvario.tamerhussni2016.Audio77523.PlaylistManager",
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
     * The STATUS extra always holds the current status name, which tells error kinds apart.
     * FILENAME and PLAYLIST_ID are included only when given non-null, so receivers must handle
     * them being absent.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent2 = new Intent();
        intent2.setAction("com.garvario.tamerhussni2016.Audio77523.PlaylistManager.broadcast.ERROR");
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
     * Reads the persisted value, not the field, so the result reflects the last write by any
     * instance. A busy status stays in place if the process ends before a final one is stored.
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
     * Constructs a Audio77523_PlaylistManager object.
     */
    public Audio77523_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio77523_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        // With a save in progress the file task is not marked, so destroying the service does not
        // flag the save as cancelled. onStartCommand marks it regardless of status.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null) {
                if (playlistFile.isLoading() || playlistFile.isSaving()) {
                    // cancel any existing file loading or saving
                    playlistFile.state = LoadState.CANCELLED;
                }
            }
        }
        // The expander is cancelled whenever it is pending or expanding, with no status test.
        if ((playlistExpander != null)
                && (playlistExpander.isPending() || playlistExpander.isExpanding())) {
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
        if ("com.garvario.tamerhussni2016.Audio77523.PlaylistManager.action.LOAD".equals(action)) {
            // Persisting LOADING before validation makes isLoadingOrExpanding true for the entire
            // request.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME");
            // With no extra the limit is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; a value of
            // zero or less disables the age check.
            final long maxAgeMillisecs = intent.getLongExtra(
                    "com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    24 * 60 * 60 * 1000);
            if ((filename == null) || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Evaluated after loadPlaylist returns, so a cancel during the load is caught here
                // even when loadPlaylist left the status at LOADING. The expander test also sees
                // an expander left over from an earlier EXPAND.
                if (cancelled
                        || ((playlistFile != null) && playlistFile.isCancelled())
                        || ((playlistExpander != null) && playlistExpander.isCancelled())) {
                    // Replaces whatever status loadPlaylist wrote, so the error broadcast reports
                    // CANCELLED_LOADING.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent intent2 = new Intent();
                        intent2.setAction("com.garvario.tamerhussni2016.Audio77523.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        // Only a successful load replaces the shared playlist; other outcomes keep
                        // the previous one.
                        currentPlaylist = playlist;
                        intent2.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(intent2);
                    }
                } else {
                    Intent intent2 = new Intent();
                    intent2.setAction("com.garvario.tamerhussni2016.Audio77523.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intent2.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries NOT_FOUND, STALE, ERROR_LOADING, or LOADING when the load was
                    // cancelled inside PlaylistFile.
                    intent2.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS", status.name());
                    intent2.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent2);
                }
            }
        } else if ("com.garvario.tamerhussni2016.Audio77523.PlaylistManager.action.EXPAND".equals(action)) {
            // Written first, so isExpanding and the combined helpers report true throughout this
            // branch until a final status replaces it.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist newPlaylist = null;
            String playlistId = null;
            // The static field is copied once, so a concurrent setCurrentPlaylist cannot change
            // the playlist partway through the expansion.
            final Playlist currentPlaylistCopy = currentPlaylist;
            if (currentPlaylistCopy != null) {
                playlistId = currentPlaylistCopy.getId(); 
                // All four ids are required. An absent extra gives 0, which getStringArray cannot
                // resolve, and it throws Resources.NotFoundException.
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
                // Because equals(null) is false, a null filename counts as usable here. If the
                // flag is set, savePlaylist then fails it with ERROR_SAVING after the EXPANDED
                // broadcast; an empty filename disables the save.
                final boolean saveAfterExpanding =
                        (("".equals(filename) == false)
                                && intent.getBooleanExtra(
                                        "com.garvario.tamerhussni2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                        false));
                // A cancel seen here skips building altogether. The status check after the build
                // then finds CANCELLED_EXPANDING and does nothing more.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylistCopy.getId());
                } else if (currentPlaylistCopy != null) {
                    Resources thisResources = getResources();
                    if (thisResources != null) {
                        // Assigned before building so that onStartCommand or onDestroy can cancel
                        // it while build runs.
                        playlistExpander = new PlaylistExpander(currentPlaylistCopy.getId(),
                                currentPlaylistCopy.getTitle());
                        if (playlistExpander != null) {
                            final String[] files = thisResources.getStringArray(filesResId);
                            final String[] titles = thisResources.getStringArray(titlesResId);
                            final String[] descriptions = thisResources.getStringArray(descriptionsResId);
                            final String[] trackTypes = thisResources.getStringArray(trackTypesResId);
                            // The id and title went to the constructor, and description, genre,
                            // image and language are copied from the current playlist. addTracks
                            // receives the four resource arrays.
                            newPlaylist = playlistExpander.setDescription(currentPlaylistCopy.getDescription())
                                    .setGenre(currentPlaylistCopy.getGenre())
                                    .setImage(currentPlaylistCopy.getImage())
                                    .setLanguage(currentPlaylistCopy.getLanguage())
                                    .addTracks(files, titles, descriptions, trackTypes)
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
                    // EXPANDED comes before the broadcast and any save. When saving follows, the
                    // status continues to SAVING, and then to SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    
                    if (newPlaylist != null) {
                        Intent intent2 = new Intent();
                        intent2.setAction("com.garvario.tamerhussni2016.Audio77523.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist is swapped before the broadcast is sent, so
                        // receivers that call getCurrentPlaylist see the expanded one.
                        currentPlaylist = newPlaylist;
                        intent2.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                        sendBroadcast(intent2);
                    }
                    
                    // The save runs inline on the worker thread, so later queued intents wait
                    // until it ends.
                    if (saveAfterExpanding) {
                        // immediately save the new playlist
                        savePlaylist(newPlaylist, filename);
                    }
                } else {
                    // Reached when getResources or build gave null and nothing was cancelled; the
                    // error reports the previous playlist's id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                // With no current playlist there is nothing to expand, so the error broadcast has
                // no filename or id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if ("com.garvario.tamerhussni2016.Audio77523.PlaylistManager.action.SAVE".equals(action)) {
            // Set here and again in savePlaylist. If currentPlaylist is null the request ends as
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            final String filename =
                    intent.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME");
            savePlaylist(currentPlaylist, filename);
        } else if ("com.garvario.tamerhussni2016.Audio77523.PlaylistManager.action.CANCEL".equals(action)) {
        }
    }
     
    /**
     * Called on the main thread as each intent arrives, ahead of the queue. CANCEL is handled here
     * because onHandleIntent reaches queued intents only after the current one returns.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.garvario.tamerhussni2016.Audio77523.PlaylistManager.action.CANCEL".equals(action)) {
                // set the cancelled flag
                cancelled = true;
                if (playlistFile != null) {
                    // cancel any existing loading or saving
                    playlistFile.state = LoadState.CANCELLED;
                }
                if (playlistExpander != null) {
                    // cancel any existing expanding
                    playlistExpander.cancel();
                }
                // stop this IntentService
                stopSelf();
            }
        }
        // The CANCEL intent is still handed to super and queued; its onHandleIntent branch is
        // empty.
        return super.onStartCommand(intent, flags, startId);
    }
}
