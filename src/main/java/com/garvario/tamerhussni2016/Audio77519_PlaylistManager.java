/*
 * Runs queued playlist requests on the IntentService worker thread. LOAD reads a saved playlist
 * and keeps it only if it is within a maximum age. EXPAND builds a full playlist from the current
 * one plus four string-array resources and can save it afterwards. SAVE writes the current
 * playlist to a file. The static currentPlaylist links these requests, so EXPAND and SAVE depend
 * on an earlier LOAD, EXPAND or setCurrentPlaylist. Progress is written through setStatus into
 * private SharedPreferences, which the static readStatus helpers query, and each outcome is
 * broadcast. CANCEL arrives through onStartCommand on the main thread and signals the worker
 * through volatile fields.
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
 * onHandleIntent handles one intent at a time on a single background thread, while onStartCommand
 * runs on the main thread for each intent; the volatile fields below are shared between those two
 * threads.
 */
public class Audio77519_PlaylistManager extends IntentService {

    /**
     * Store for the current load or save, replaced by each of them; the cancel paths mark its
     * state as cancelled.
     */
    private volatile PlaylistFile playlistStore;
    /**
     * Expander from the latest EXPAND; it remains set afterwards, so its isCancelled also affects
     * later LOAD results in this instance.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Assigned only in onStartCommand and only to true; EXPAND tests it before building, LOAD
     * after loading.
     */
    private volatile boolean cancelled;
    /**
     * Last status given to setStatus, kept in memory for broadcastError, the PLAYLIST_NOT_LOADED
     * broadcast and onDestroy.
     */
    private volatile PlaylistStatus status;

    public Audio77519_PlaylistManager() {
        super("Audio77519_PlaylistManager");
        // No preference is written here, so readStatus still returns any previously stored status
        // until setStatus first runs.
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * One static slot for all instances: a successful LOAD or EXPAND or setCurrentPlaylist fills
     * it, and EXPAND and SAVE take it as input.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return Audio77519_PlaylistManager.currentPlaylist;
    }

    /**
     * Returns null unless the file loads and is within maxAge. The reason is recorded as FRESH,
     * STALE, NOT_FOUND or ERROR_LOADING. If the store reports cancelled, the status stays
     * LOADING; if it reports failed, the status is ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        // Loads a playlist from the local storage if possible and available (if it's not too old (= maxAge))
        Playlist thePlaylist = null;
        // Each load builds a new store, replacing any earlier one, so a cancel reaches the load
        // now running.
        this.playlistStore = new PlaylistFile();
        if (this.playlistStore != null) {
            try {
                // Taking the time before load means the load's own duration is not counted as age.
                final long now = System.currentTimeMillis();
                this.playlistStore.load(this, filename);
                if (!this.playlistStore.isCancelled() && !this.playlistStore.isFailed()) {
                    final long then = this.playlistStore.timestamp;
                    // Example: maxAge 86400000 and a timestamp 50000000 ms before now give
                    // staleness 50000000, which is FRESH; 100000000 ms gives STALE, and a
                    // timestamp ahead of now gives a negative staleness, also STALE.
                    final long staleness = now - then;
                    // Zero or a negative maxAge disables the age limit.
                    if (maxAge <= 0 || (staleness >= 0 && staleness <= maxAge)) {
                        thePlaylist = this.playlistStore.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                    } else {
                        // Playlist is too old and must be regenerated
                        this.setStatus(PlaylistStatus.STALE);
                    }
                } else if (this.playlistStore.isFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // The narrower FileNotFoundException is caught first, so a missing file yields
                // NOT_FOUND and other read errors yield ERROR_LOADING.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return thePlaylist;
    }

    /**
     * Reads the STATUS key from the same private preferences file that setStatus writes, so any
     * component can check progress; UNKNOWN when the key is absent.
     */
    static PlaylistStatus readStatus(final ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = cw.getSharedPreferences("com.garvario.tamerhussni2016.Audio77519.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Sets the playlist that the next EXPAND or SAVE will work on, without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio77519_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Requires a playlist and a non-empty filename; if either is missing, or save throws
     * IOException, the status becomes ERROR_SAVING and an ERROR broadcast follows. Success sets
     * SAVED and broadcasts PLAYLIST_SAVED with the filename.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !filename.isEmpty()) {
            // SAVING is set before the store exists because onDestroy does not cancel the store
            // while the status is SAVING.
            this.setStatus(PlaylistStatus.SAVING);
            this.playlistStore = new PlaylistFile(playlist);
            if (this.playlistStore == null) {
                return;
            }
            try {
                this.playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Notify the app that the playlist has been saved
                final Intent serviceResult = new Intent();
                serviceResult.setAction("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.broadcast.PLAYLIST_SAVED");
                serviceResult.addCategory(Intent.CATEGORY_DEFAULT);
                serviceResult.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", filename);
                this.sendBroadcast(serviceResult);
                // This return keeps the ERROR_SAVING path below for invalid input and failed
                // writes.
                return; // Playlist has been saved
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }

    /**
     * The field changes first; commit then writes the preference synchronously, so readStatus
     * elsewhere sees the new status after this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        // Update the status every time it changes in a readily available place
        SharedPreferences sp = this.getSharedPreferences("com.garvario.tamerhussni2016.Audio77519.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spEditor = sp.edit();
            if (spEditor != null) {
                spEditor.putString("STATUS", newStatus.name());
                spEditor.commit();
            }
        }
    }

    /**
     * Uses the status already set by the caller as the reason, and adds filename and playlist id
     * only when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent serviceResult = new Intent();
        serviceResult.setAction("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.broadcast.ERROR");
        serviceResult.addCategory(Intent.CATEGORY_DEFAULT);
        serviceResult.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            serviceResult.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            serviceResult.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.sendBroadcast(serviceResult);
    }

    /**
     * These helpers each make one readStatus call and so reflect the last status stored by any
     * instance of this service.
     */
    static boolean isExpanding(final ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper cw) {
        final PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper cw) {
        final PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Pending or running stores are marked cancelled on destroy, except during a save, which
        // is allowed to complete.
        if (this.status != PlaylistStatus.SAVING && this.playlistStore != null && (this.playlistStore.isPending() || this.playlistStore.isRunning())) {
            this.playlistStore.state = TaskState.CANCELLED;
        }
        // The expander is stopped with its cancel method, whereas the store has its state field
        // set directly.
        if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Actions are named after this class, while the extra keys share a PlaylistManager
            // prefix.
            if ("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.action.LOAD".equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                // Extract file name and max age from intent extras, start loading the playlist
                final String filename = intent.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME");
                // If the extra is absent, the max age is 86400000 ms, which is 24 hours.
                final long expiration = intent.getLongExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
                if (filename != null && !filename.isEmpty()) {
                    final Playlist playlist = loadPlaylist(filename, expiration);
                    // Cancellation wins over a returned playlist: if any cancel signal is seen,
                    // the result is dropped and CANCELLED_LOADING is broadcast.
                    if (this.cancelled || (this.playlistStore != null && this.playlistStore.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Notify the app that the playlist has been loaded
                        if (playlist != null) {
                            final Intent serviceResult = new Intent();
                            serviceResult.setAction("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            serviceResult.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sendBroadcast, so PLAYLIST_LOADED receivers can fetch it
                            // through getCurrentPlaylist.
                            Audio77519_PlaylistManager.currentPlaylist = playlist;
                            serviceResult.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", filename);
                            this.sendBroadcast(serviceResult);
                        }
                    } else {
                        // Notify the app that the playlist could not be loaded
                        final Intent serviceResult = new Intent();
                        serviceResult.setAction("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        serviceResult.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is the reason set by loadPlaylist: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        serviceResult.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS", this.status.name());
                        serviceResult.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", filename);
                        this.sendBroadcast(serviceResult);
                    }
                } else {
                    // Broadcast an error
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    // A missing or empty filename ends the request as ERROR_LOADING with no store
                    // created.
                    this.broadcastError(filename, null);
                }
            } else if ("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Without an earlier playlist there is nothing to expand, and the request ends
                // with ERROR_EXPANDING and an error broadcast without id or filename.
                final Playlist placeholderPlaylist = Audio77519_PlaylistManager.currentPlaylist;
                if (placeholderPlaylist != null) {
                    // Captured first so every failure broadcast below can carry the playlist id.
                    final String summaryPlaylistId = placeholderPlaylist.getId();

                    // Resource ids of the string arrays describing the tracks
                    final int filesId = intent.getIntExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesId = intent.getIntExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descrId = intent.getIntExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int typesId = intent.getIntExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    final String filename = intent.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME");
                    // Saving follows only if the flag extra is true and the filename is not empty;
                    // a null filename still passes this test and is rejected later by savePlaylist
                    // as ERROR_SAVING.
                    final boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expPlaylist = null;

                    // An earlier CANCEL skips building altogether.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, placeholderPlaylist.getId());
                    } else if (placeholderPlaylist != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            // Build the expanded playlist from the string arrays, keeping the placeholder's id
                            this.playlistExpander = new PlaylistExpander(placeholderPlaylist.getId(), placeholderPlaylist.getTitle());
                            if (this.playlistExpander != null) {
                                final String[] fileUris = resources.getStringArray(filesId);
                                final String[] titles = resources.getStringArray(titlesId);
                                final String[] descriptions = resources.getStringArray(descrId);
                                final String[] trackTypes = resources.getStringArray(typesId);
                                // The builder takes the placeholder's metadata and the four
                                // resource arrays; if build yields null, the request is reported
                                // as ERROR_EXPANDING below.
                                expPlaylist = this.playlistExpander
                                        .setDescription(placeholderPlaylist.getDescription())
                                        .setAuthor(placeholderPlaylist.getAuthor())
                                        .setImage(placeholderPlaylist.getImage())
                                        .setCategory(placeholderPlaylist.getCategory())
                                        .setTracks(fileUris, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancelled status has already been set and broadcast above.
                    } else if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        // A cancel raised during build is reported even if build returned a
                        // playlist, and that playlist is not kept.
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, summaryPlaylistId);
                    } else if (expPlaylist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // Notify the app that the playlist has been expanded
                        if (expPlaylist != null) {
                            final Intent serviceResult = new Intent();
                            serviceResult.setAction("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            serviceResult.addCategory(Intent.CATEGORY_DEFAULT);
                            // Overwrites the placeholder, so later SAVE and EXPAND requests use
                            // the expanded playlist.
                            Audio77519_PlaylistManager.currentPlaylist = expPlaylist;
                            serviceResult.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.PLAYLIST_ID", expPlaylist.getId());
                            this.sendBroadcast(serviceResult);
                        }
                        // Saving happens after PLAYLIST_EXPANDED is sent, so its PLAYLIST_SAVED or
                        // ERROR broadcast comes second.
                        if (saveAfter) {
                            this.savePlaylist(expPlaylist, filename);
                        }
                    } else {
                        // Broadcast an error
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, summaryPlaylistId);
                    }
                } else {
                    //Broadcast an error
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            } else if ("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.action.SAVE".equals(action)) {
                // If no playlist is current or no filename is given, savePlaylist ends this as
                // ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Audio77519_PlaylistManager.currentPlaylist, intent.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME"));
            } else if ("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.action.CANCEL".equals(action)) {
                // Do nothing. All other cases will check this.cancelled
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled at arrival on the main thread instead of in the queue, so a request already
        // running on the worker can be stopped.
        if (intent != null && "com.garvario.tamerhussni2016.Audio77519.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            // Stop any loading or saving
            if (this.playlistStore != null) {
                this.playlistStore.state = TaskState.CANCELLED;
            }
            // Stop any expansion
            if (this.playlistExpander != null) {
                this.playlistExpander.cancel();
            }
            // kill the service immediately
            stopSelf();
        }
        // The CANCEL intent is still queued, and onHandleIntent takes no action for it.
        return super.onStartCommand(intent, flags, startId);
    }
}
