package com.garvario.tamerhussni2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists on a background thread.
 * The status of the latest task is kept in shared preferences,
 * and results are reported by broadcasts.
 */
public class Audio77524_PlaylistManager extends IntentService {
    /*
     * The current playlist.
     */
    private static Playlist currentPlaylist;

    /**
     * The playlist file object used to load and save playlists.
     */
    private volatile PlaylistFile fileStore;

    /**
     * The playlist expansion object.
     */
    private volatile PlaylistExpander expander;

    /**
     * The status of the most-recently-attempted task.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set when the task is to be cancelled.
     */
    private volatile boolean cancelled;

    /**
     * The worker thread takes the given name; intents are handled one at a time, in arrival order,
     * on that thread.
     */
    public Audio77524_PlaylistManager() {
        super("Audio77524_PlaylistManager");
    }

    /**
     * Returns the current playlist.
     */
    static /* package */ Playlist getCurrentPlaylist() {
        // Static, so every instance of this service and any caller in the package share one
        // playlist, and it outlives the service; it is null until a load or expansion succeeds.
        return currentPlaylist;
    }

    /**
     * Load the playlist from the given file.
     * Returns null if the playlist could not be loaded,
     * is older than maxAgeMillis (when that is positive),
     * or the file task was cancelled or interrupted.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Stays null on every path but a fresh, uncancelled read, so null covers not found, stale,
        // cancelled and read errors alike.
        Playlist playlist = null;

        /*
         * Create a new playlist file.
         */
        fileStore = new PlaylistFile();

        // A new PlaylistFile is made for every load, so a cancel from onStartCommand reaches only
        // the task in flight, never an earlier one.
        if (fileStore != null) {
            try {
                // The clock is read before the read starts, so a slow read does not make the file
                // look older than it was when the load began.
                final long systemTimeOfLoadStart = System.currentTimeMillis();

                /*
                 * Read the playlist file.
                 */
                fileStore.load(this, filename);

                /*
                 * Only use the playlist if the file task
                 * was neither cancelled nor interrupted.
                 */
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    /*
                     * Get the age of the playlist.
                     */
                    final long ageMillis = systemTimeOfLoadStart - fileStore.timestamp;

                    /*
                     * Use the playlist if it's new enough.
                     */
                    if (maxAgeMillis <= 0 || ageMillis >= 0 && ageMillis <= maxAgeMillis) {
                        // Only this branch sets FRESH; a cancelled or interrupted read sets
                        // ERROR_LOADING, which the caller replaces when the task was cancelled.
                        playlist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // A negative age, meaning a save time later than the load start, also
                        // counts as stale unless maxAgeMillis is zero or negative. For example,
                        // with a one-day limit of 86400000 ms, an age of 86400001 ms is stale and
                        // an age of 86400000 ms is fresh.
                        setStatus(PlaylistStatus.STALE);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to get NOT_FOUND and not ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Return the status of the manager, as saved in the shared preferences.
     * UNKNOWN if no status has been saved.
     */
    static /* package */ PlaylistStatus getStatus(ContextWrapper wrapper) {

        // The stored status outlives the service instance, so this can report a state left over
        // from an earlier run.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        // The preferences name must match the one in setStatus, or readers will always see
        // UNKNOWN.
        final SharedPreferences prefs = wrapper.getSharedPreferences(
                "com.garvario.tamerhussni2016.Audio77524.PlaylistManager",
                MODE_PRIVATE);

        if (prefs != null) {
            final String key = "STATUS";

            if (prefs.contains(key)) {
                // valueOf throws IllegalArgumentException if the stored text is not the name of a
                // constant.
                result = PlaylistStatus.valueOf(prefs.getString(key, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return result;
    }

    /**
     * Set the new current playlist object.
     *
     * @param playlist the new current playlist object.
     */
    static /* package */ void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Save the playlist to a file.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // A null playlist, a null filename or an empty filename is reported as ERROR_SAVING with
        // no attempt to write.
        if ((playlist == null) || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);

            /*
             * Broadcast an error.
             */
            broadcastError(filename, null);
        } else {
            /*
             * Set the status to SAVING.
             */
            setStatus(PlaylistStatus.SAVING);

            // This replaces the load task in fileStore, so a later cancel targets this write
            // instead.
            fileStore = new PlaylistFile(playlist);

            try {
                if (fileStore != null) {
                    /*
                     * Save the playlist.
                     */
                    fileStore.save(this, filename);

                    /*
                     * The saving has completed.
                     */
                    setStatus(PlaylistStatus.SAVED);

                    /*
                     * Broadcast the saved intent.
                     */
                    final Intent playlistSaved = new Intent();

                    /*
                     * Set the action.
                     */
                    playlistSaved.setAction("com.garvario.tamerhussni2016.Audio77524.PlaylistManager.broadcast.PLAYLIST_SAVED");

                    /*
                     * Set the category.
                     */
                    playlistSaved.addCategory(Intent.CATEGORY_DEFAULT);

                    /*
                     * Add extras, the filename.
                     */
                    playlistSaved.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", filename);

                    /*
                     * Send the broadcast.
                     */
                    sendBroadcast(playlistSaved);
                }
            } catch (IOException e) {

                /*
                 * The playlist could not be saved.
                 */
                e.printStackTrace();
                // The status is set before broadcastError, because the broadcast carries the
                // current status.
                setStatus(PlaylistStatus.ERROR_SAVING);

                /*
                 * Broadcast an error.
                 */
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Set the new status. Save the status in a shared preferences object,
     * so that it can be read through getStatus.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set before anything is written, so broadcastError sees the new value even
        // if the preferences cannot be stored.
        this.status = status;

        final SharedPreferences prefs = getSharedPreferences(
                "com.garvario.tamerhussni2016.Audio77524.PlaylistManager",
                MODE_PRIVATE);

        if (prefs != null) {
            /*
             * Get an editor to use to modify the prefs.
             */
            final SharedPreferences.Editor editor = prefs.edit();

            /*
             * If I have an editor, save the new status,
             * and commit the change.
             */
            if (editor != null) {
                final String key = "STATUS";
                editor.putString(key, status.name());
                // commit writes synchronously, so getStatus called from another component straight
                // after sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Broadcast an error with the status and other info.
     */
    private void broadcastError(String filename, String playlistId) {
        // The status extra is read from the field, so the caller must call setStatus before
        // calling this.
        Intent errorIntent = new Intent();

        /*
         * Set the action.
         */
        errorIntent.setAction("com.garvario.tamerhussni2016.Audio77524.PlaylistManager.broadcast.ERROR");

        /*
         * Add the default category.
         */
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

        /*
         * Add the status. Receivers can check this to see exactly
         * what problem/error has occurred.
         */
        errorIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS", status.name());

        /*
         * Add the filename. This might be null.
         */
        if (filename != null) {
            // The filename and playlist ID extras are added only when non-null, so receivers must
            // allow for either one to be absent.
            errorIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", filename);
        }

        /*
         * Add the playlist ID.
         */
        if (playlistId != null) {
            errorIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        /*
         * Send the broadcast.
         */
        sendBroadcast(errorIntent);
    }

    /**
     * Returns true if the manager's saving or expanding.
     */
    static /* package */ boolean isSavingOrExpanding(ContextWrapper wrapper) {
        // The status comes from preferences, so it can still read SAVING or EXPANDING after the
        // service has died part way through a task.
        final PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true either if the manager's loading or expanding
     */
    static /* package */ boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        final PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true if the manager's expanding
     */
    static /* package */ boolean isExpanding(ContextWrapper wrapper) {
        return getStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * This only calls the superclass; IntentService starts its worker thread there.
     */
    @Override
    public void onCreate() {
        /*
         * Create the Intent service.
         */
        super.onCreate();
    }

    /**
     * The worker thread may still be running the task when this runs, so the task is stopped
     * through its flags; nothing here waits for it.
     */
    @Override
    public void onDestroy() {
        /*
         * Cancel an active file task unless saving,
         * and cancel an active expansion.
         */
        if (status != PlaylistStatus.SAVING) {
            // A write in progress is left to finish, so the file is not left half written when the
            // service stops.
            if (fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
                fileStore.state = TaskState.CANCELLED;
            }
        }

        // An expansion is cancelled whatever the status is.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        // super.onDestroy quits the worker looper, so intents still in the queue are dropped.
        super.onDestroy();
    }

    /**
     * This runs on the worker thread, one intent at a time; a CANCEL is acted on earlier, in
     * onStartCommand.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        /*
         * Null intents are ignored.
         */
        if (intent != null) {

            /*
             * Get the action attached to the intent.
             */
            String action = intent.getAction();

            /*
             * Unknown or null actions are ignored.
             */
            if ("com.garvario.tamerhussni2016.Audio77524.PlaylistManager.action.LOAD".equals(action)) {
                /*
                 * Set the new current status
                 */
                setStatus(PlaylistStatus.LOADING);

                /*
                 * Get the name of the playlist file passed with the intent.
                 */
                String filename
                        = intent.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME");

                /*
                 * Get the maximum playlist age, supplied or default (one day).
                 */
                final long defaultMaxPlaylistAgeMillis
                        = 86400000L;
                // A zero or negative extra turns off the age check in loadPlaylist.
                long maxPlaylistAgeMillis
                        = intent.getLongExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        defaultMaxPlaylistAgeMillis);

                /*
                 * Load the playlist from the filename if there's
                 * a playlist to load.
                 */
                if (filename != null && !"".equals(filename)) {
                    // Cancellation is checked after loading, so a cancel that lands during the
                    // read wins over any result.
                    Playlist playlist = loadPlaylist(filename, maxPlaylistAgeMillis);

                    /*
                     * If the task was cancelled, broadcast a cancelled status.
                     */
                    if (cancelled
                            || (fileStore != null && fileStore.isCancelled())
                            || expander != null && expander.isCancelled()) {
                        /*
                         * Set the status to CANCELLED_LOADING.
                         */
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        /*
                         * Broadcast an error.
                         */
                        broadcastError(filename, null);
                    } else {
                        // A playlist that loaded but came after a cancel is dropped, and the
                        // current playlist is not changed.
                        if (playlist != null) {
                            /*
                             * Broadcast the loaded intent.
                             */
                            if (playlist != null) {
                                // The current playlist is set before the broadcast goes out, so
                                // receivers that read getCurrentPlaylist see the new one.
                                final Intent playlistLoaded = new Intent();

                                /*
                                 * Set the action.
                                 */
                                playlistLoaded.setAction("com.garvario.tamerhussni2016.Audio77524.PlaylistManager.broadcast.PLAYLIST_LOADED");

                                /*
                                 * Set the category.
                                 */
                                playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);

                                /*
                                 * Set the new current playlist.
                                 */
                                setCurrentPlaylist(playlist);

                                /*
                                 * Add extras, the filename.
                                 */
                                playlistLoaded.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", filename);

                                /*
                                 * Send the broadcast.
                                 */
                                sendBroadcast(playlistLoaded);
                            }
                        } else {
                            /*
                             * Broadcast that the playlist was not loaded.
                             */
                            final Intent playlistNotLoaded = new Intent();

                            /*
                             * Set the action.
                             */
                            playlistNotLoaded.setAction("com.garvario.tamerhussni2016.Audio77524.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

                            /*
                             * Set the category.
                             */
                            playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);

                            /*
                             * The status is still set, so I can add it to the broadcast.
                             */
                            playlistNotLoaded.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS", status.name());

                            /*
                             * Add extras, the filename.
                             */
                            playlistNotLoaded.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", filename);

                            /*
                             * Send the broadcast.
                             */
                            sendBroadcast(playlistNotLoaded);
                        }
                    }
                } else {
                    /*
                     * Note an error and broadcast it.
                     */
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    /*
                     * Broadcast an error.
                     */
                    broadcastError(filename, null);
                }
            } else if ("com.garvario.tamerhussni2016.Audio77524.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPANDING is stored before any check, so isExpanding is true even for a request
                // that then fails at once.
                setStatus(PlaylistStatus.EXPANDING);

                /*
                 * Take a reference to the current playlist.
                 */
                final Playlist currentPlaylistCopy = Audio77524_PlaylistManager.getCurrentPlaylist();

                /*
                 * We need the ID of the current playlist.
                 */
                String playlistId = null;

                /*
                 * Get the resource ID of the music files filenames
                 */
                int filenamesResId = 0;

                /*
                 * Get the resource ID of the music titles.
                 */
                int musicTitlesResId = 0;

                /*
                 * Get the resource ID of the music descriptions.
                 */
                int musicDescriptionsResId = 0;

                /*
                 * Get the resource ID of the music types.
                 */
                int musicTypesResId = 0;

                /*
                 * Read the filename to save to after expanding.
                 */
                String filename = "";

                /*
                 * Only save after expanding if we have a filename.
                 */
                boolean saveAfterExpanding = false;

                /*
                 * Stays null unless the expansion succeeds.
                 */
                Playlist expandedPlaylist = null;

                // With no current playlist, the extras are never read and ERROR_EXPANDING is
                // reported with no ID.
                if (currentPlaylistCopy != null) {
                    /*
                     * Get an ID to help identify the playlist.
                     */
                    playlistId = currentPlaylistCopy.getId();

                    /*
                     * Get the Extras from the intent.
                     *
                     * Get the resource ID of the music files filenames
                     */
                    filenamesResId
                            = intent.getIntExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILES_RES_ID", filenamesResId);

                    /*
                     * Get the resource ID of the music titles.
                     */
                    musicTitlesResId
                            = intent.getIntExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TITLES_RES_ID", musicTitlesResId);

                    /*
                     * Get the resource ID of the music descriptions.
                     */
                    musicDescriptionsResId
                            = intent.getIntExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", musicDescriptionsResId);

                    /*
                     * Get the resource ID of the music types.
                     */
                    musicTypesResId
                            = intent.getIntExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", musicTypesResId);

                    /*
                     * Read the filename to save to after expanding.
                     */
                    filename = intent.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME");

                    /*
                     * Only save after expanding if requested and the filename isn't empty.
                     */
                    saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false);

                    /*
                     * If the task is already cancelled, don't expand.
                     */
                    if (cancelled) {
                        // The cancelled flag is never cleared, so once it is set, every later
                        // expansion by this instance is cancelled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        /*
                         * Broadcast an error.
                         */
                        broadcastError(null, currentPlaylistCopy.getId());
                    } else if (currentPlaylistCopy != null) {
                        /*
                         * Get the resources.
                         */
                        final Resources res = getResources();

                        /*
                         * If there's no Resources object,
                         * there's no point in expanding the playlist.
                         */
                        if (res != null) {
                            // A new expander replaces the earlier one, so a cancel from
                            // onStartCommand reaches only this expansion.
                            expander = new PlaylistExpander(
                                    currentPlaylistCopy.getId(),
                                    currentPlaylistCopy.getTitle());

                            /*
                             * Expand if the expander was created.
                             */
                            if (expander != null) {
                                /* Get the filenames, titles, descriptions and types
                                 * from the arrays of resources.
                                 */
                                String[] filenames = res.getStringArray(filenamesResId);
                                // An extra that was not supplied stays at zero, and getStringArray
                                // throws Resources.NotFoundException for zero, which is not caught
                                // here.
                                String[] titles = res.getStringArray(musicTitlesResId);
                                String[] descriptions = res.getStringArray(musicDescriptionsResId);
                                String[] types = res.getStringArray(musicTypesResId);

                                /*
                                 * Expand the existing playlist.
                                 */
                                expandedPlaylist = expander.setTracks(currentPlaylistCopy.getTracks())
                                        .setPlayOrder(currentPlaylistCopy.getPlayOrder())
                                        .setRepeatMode(currentPlaylistCopy.getRepeatMode())
                                        .setCurrentTrack(currentPlaylistCopy.getCurrentIndex())
                                        .setTracks(filenames, titles, descriptions, types)
                                        .build();
                            }
                        }
                    }

                    /*
                     * If the expander was cancelled,
                     * broadcast a cancelled status.
                     */
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancelled status has already been set and broadcast above.
                    } else if (expander != null && expander.isCancelled()) {
                        /*
                         * Expanding was cancelled.
                         */
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        /*
                         * Broadcast an error.
                         */
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        /*
                         * The playlist is now expanded.
                         */
                        setStatus(PlaylistStatus.EXPANDED);

                        /*
                         * Make the expanded playlist current and broadcast it.
                         */
                        if (expandedPlaylist != null) {
                            // The expanded playlist becomes current before the broadcast and
                            // before any save, so a failed save does not undo it.
                            final Intent playlistExpandedIntent = new Intent();

                            /*
                             * Set the action.
                             */
                            playlistExpandedIntent.setAction("com.garvario.tamerhussni2016.Audio77524.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

                            /*
                             * Set the category.
                             */
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            /*
                             * Set the new current playlist.
                             */
                            setCurrentPlaylist(expandedPlaylist);

                            /*
                             * Add extras, the playlist ID.
                             */
                            playlistExpandedIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.PLAYLIST_ID",
                                    expandedPlaylist.getId());

                            /*
                             * Send the broadcast.
                             */
                            sendBroadcast(playlistExpandedIntent);
                        }

                        /*
                         * Save the expanded playlist, if appropriate.
                         */
                        if (saveAfterExpanding) {
                            /*
                             * Save the new, expanded playlist to a file.
                             */
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        /*
                         * Note an error and broadcast it.
                         */
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        /*
                         * Broadcast an error.
                         */
                        broadcastError(null, playlistId);
                    }

                } else {
                    /*
                     * Note an error and broadcast it.
                     */
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    /*
                     * Broadcast an error.
                     */
                    broadcastError(null, null);
                }
            } else if ("com.garvario.tamerhussni2016.Audio77524.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again, so the status is already SAVING while the
                // filename is being read.
                setStatus(PlaylistStatus.SAVING);

                /*
                 * Get the name of the playlist file to save.
                 */
                String filename
                        = intent.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME");

                /*
                 * Take the current playlist.
                 */
                final Playlist playlistToSave = Audio77524_PlaylistManager.getCurrentPlaylist();

                /*
                 * Save the current playlist to a file.
                 * Use the filename passed in the intent.
                 */
                savePlaylist(playlistToSave, filename);
            } else if ("com.garvario.tamerhussni2016.Audio77524.PlaylistManager.action.CANCEL".equals(action)) {
                /*
                 * Cancelling is handled in onStartCommand.
                 */
            }
        }
    }

    /**
     * Handles cancel requests as soon as they arrive:
     * sets the cancel flag, interrupts the running tasks and stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /*
         * If the intent isn't null, and has the cancel action,
         * set the cancelled flag, and interrupt loading / expanding.
         */
        if (intent != null
                && "com.garvario.tamerhussni2016.Audio77524.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            /*
             * Set the cancelled flag.
             */
            cancelled = true;

            /*
             * Interrupt the file task.
             */
            final PlaylistFile fileToStop = fileStore;
            // The file task is stopped through its state field, which the worker thread reads;
            // this method runs on the main thread.
            if (fileToStop != null) {
                fileToStop.state = TaskState.CANCELLED;
            }

            /*
             * Also interrupt expanding.
             */
            if (expander != null) {
                // cancel is called whatever state the expander is in, so a finished expander is
                // also marked cancelled.
                expander.cancel();
            }

            /*
             * Stop the service.
             */
            stopSelf();
        }

        /*
         * Do whatever the super class method does.
         */
        return super.onStartCommand(intent, flags, startId);
    }
}
