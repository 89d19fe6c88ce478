/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * intent at a time, chosen by the LOAD, EXPAND, SAVE and CANCEL actions. Each step records its
 * progress through setStatus, which also persists it in shared preferences, so other components
 * can query it through the static readStatus helpers without binding to the service. Results and
 * failures go out as broadcasts. The static currentPlaylist is filled by a successful load or
 * expand, and EXPAND and SAVE read it, so one of those, or setCurrentPlaylist, must come first.
 * CANCEL is acted on in onStartCommand, which sets flags the worker checks.
 */
package com.garvario.tamerhussni2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio77592_PlaylistManager extends IntentService {
    
    private static final String ACTION_LOAD = "com.garvario.tamerhussni2016.Audio77592.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.garvario.tamerhussni2016.Audio77592.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.garvario.tamerhussni2016.Audio77592.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.garvario.tamerhussni2016.Audio77592.PlaylistManager.action.CANCEL";

    private static final String EXTRA_FILENAME = "com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS";
    //Data for expanding playlist.
    private static final String EXTRA_FILES_RES_ID = "com.garvario.tamerhussni2016.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.garvario.tamerhussni2016.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.garvario.tamerhussni2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.garvario.tamerhussni2016.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    //Data for saving playlist
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.garvario.tamerhussni2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    //Broadcasts
    public static final String BROADCAST_PLAYLIST_LOADED = "com.garvario.tamerhussni2016.Audio77592.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.garvario.tamerhussni2016.Audio77592.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.garvario.tamerhussni2016.Audio77592.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.garvario.tamerhussni2016.Audio77592.PlaylistManager.broadcast.PLAYLIST_SAVED";
    //Broadcast extras
    public static final String EXTRA_STATUS = "com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS";
    public static final String BROADCAST_ERROR = "com.garvario.tamerhussni2016.Audio77592.PlaylistManager.broadcast.ERROR";
    public static final String EXTRA_PLAYLIST_ID = "com.garvario.tamerhussni2016.PlaylistManager.extra.PLAYLIST_ID";

    private static final String SHARED_PREFS_FILENAME = "com.garvario.tamerhussni2016.Audio77592.PlaylistManager";

    /**
     * In-memory copy of the last status passed to setStatus; broadcastError reads it, so callers
     * set the status before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives a single service instance within the process and is shared with code
     * that calls getCurrentPlaylist or setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private  volatile PlaylistFile store;
    private volatile PlaylistExpander expander;
    /**
     * Set on the main thread by onStartCommand and read on the worker thread; nothing shown resets
     * it, so it stays true for the rest of this instance.
     */
    private volatile boolean cancelled;

    public Audio77592_PlaylistManager() {
        super("Audio77592_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the file loads without cancellation or failure and is fresh
     * enough; it returns null in every other case. A cancelled load sets no status here, so the
     * caller must check the cancel flags before trusting the status.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist pl = null;
        store = new PlaylistFile();
        if (store != null) {
            try {
                // The time is taken before loading, so time spent reading the file does not count
                // toward the playlist's age.
                long curTime = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    long timeDiff = curTime - store.timestamp;
                    // A maxAge of zero or less turns off the age check. With maxAge 86,400,000 and
                    // a timestamp two hours old, timeDiff is 7,200,000 and the playlist is fresh;
                    // a timestamp in the future gives a negative timeDiff, which counts as stale.
                    if (maxAge <= 0 || ((timeDiff >= 0) && (timeDiff <= maxAge))) {
                        pl = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    /**
     * Reads the persisted status, so it reflects the last setStatus even from another component;
     * it gives UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus stat = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = cw.getSharedPreferences(SHARED_PREFS_FILENAME, 0);
        if (preferences != null && preferences.contains("STATUS")) {
            stat = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return stat;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename skips the save and goes straight to ERROR_SAVING
     * with an error broadcast. An IOException leaves saved false, so it takes the same path.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistFile(playlist);
            if (store == null) {
                return;
            }
            try {
                store.save(this, filename);
                saved = true;
                setStatus(PlaylistStatus.SAVED);

                // The saved broadcast is sent only after the status is already SAVED, so a
                // receiver that calls readStatus sees the final state.
                Intent localIntent = new Intent();
                localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                localIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(localIntent);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit writes synchronously, so the stored status is in place before any broadcast that
     * follows it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFS_FILENAME, 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The broadcast carries the current status name, so receivers can tell a cancellation from a
     * load, expand or save error. The filename and playlist id are added only when they are not
     * null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(localIntent);
    }

    /**
     * These static checks read the persisted status rather than the instance field, so callers
     * outside the service can use them.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return (readStatus(cw) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus stat = readStatus(cw);
        return (stat == PlaylistStatus.LOADING) || (stat == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus stat = readStatus(cw);
        return (stat == PlaylistStatus.SAVING) || (stat == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store that is saving is not marked cancelled when the service is destroyed, while an
        // expander that is pending or running is always cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isPending() || store.isRunning())) {
                store.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is missing, the maximum age defaults to one day: 24 × 60 × 60 ×
                // 1000 = 86,400,000 ms. The L suffix makes this long arithmetic.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L*60*60*1000);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation takes precedence over any result, whether it comes from the
                    // flag set in onStartCommand or from the store or expander being cancelled.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent localIntent = new Intent();
                            localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced only when a load succeeds, so a failed
                            // or stale load keeps the previous playlist.
                            currentPlaylist = playlist;
                            localIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(localIntent);
                        }
                    } else {
                        // This covers stale, not-found and failed loads. The status name travels
                        // with the broadcast, so receivers can tell STALE from NOT_FOUND or
                        // ERROR_LOADING.
                        Intent localIntent = new Intent();
                        localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        localIntent.putExtra(EXTRA_STATUS, status.name());
                        localIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(localIntent);
                    }
                } else {
                    // A missing or empty filename is reported as a load error without touching
                    // storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on currentPlaylist; when none is set, it ends with
                // ERROR_EXPANDING and an error broadcast with no id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist results = null;
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.getId();

                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test, so save can be true with no
                    // filename. savePlaylist then reports ERROR_SAVING.
                    final boolean save = (!"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander is kept in a field so that onStartCommand and onDestroy
                            // can cancel it while build is running.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (expander != null) {
                                // The four arrays are handed to setTracks together, so entries at
                                // the same index describe the same track.
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                results = expander.setDescription(playlist.getDescription()).
                                        setImage(playlist.getImage()).
                                        setCreationTime(playlist.getDate()).
                                        setCategory(playlist.getCategory()).
                                        setTracks(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }
                    // The order matters: an early cancellation is already reported, a cancellation
                    // during build wins over any results, and only then is a non-null result
                    // treated as success.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancelled status has already been set and broadcast above.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (results != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (results != null) {
                            Intent localIntent = new Intent();
                            localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces currentPlaylist, so a later SAVE
                            // writes the expanded version.
                            currentPlaylist = results;
                            localIntent.putExtra(EXTRA_PLAYLIST_ID, results.getId());
                            sendBroadcast(localIntent);
                        }
                        if (save) {
                            // Saving happens after the expanded broadcast, and its SAVING and then
                            // SAVED or ERROR_SAVING statuses overwrite EXPANDED.
                            savePlaylist(results, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // When currentPlaylist is null, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread even while onHandleIntent is busy on the worker
        // thread, so a cancel takes effect at once instead of waiting behind queued work.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (store != null) {
                store.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }

        // The cancel intent is still passed to the superclass, which queues it; when it reaches
        // onHandleIntent, nothing further happens.
        return super.onStartCommand(intent, flags, startId);
    }
}
