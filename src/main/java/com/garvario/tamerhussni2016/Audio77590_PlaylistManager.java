package com.garvario.tamerhussni2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} which loads, expands and saves the current playlist.<br /><br />
 * Only one playlist is maintained at a time. A single {@link PlaylistFile} is used
 * to load/save playlists and a single {@link PlaylistExpander} to expand them, so
 * only one of each of these tasks can be performed at a time.<br /><br />
 * Whenever a playlist is successfully loaded, or expanded, and therefore
 * becomes the 'current' playlist, the fact is broadcast along with the
 * playlist's filename or id. The Audio77590_PlaylistManager also writes the
 * status of whatever processing is performed to a private
 * {@link SharedPreferences} 'xml' file as it changes to facilitate clients
 * in checking on this at any time.
 */
public class Audio77590_PlaylistManager extends IntentService {
	/** Action to load a playlist from the file given in {@link #EXTRA_FILENAME}. */
	static final String ACTION_LOAD =
			"com.garvario.tamerhussni2016.Audio77590.PlaylistManager.action.LOAD";

	/**
	 * Action to save the {@link #currentPlaylist} under the playlist filename given in
	 * {@link #EXTRA_FILENAME}.
	 */
	static final String ACTION_SAVE =
			"com.garvario.tamerhussni2016.Audio77590.PlaylistManager.action.SAVE";

	/**
	 * Action to expand the {@link #currentPlaylist} using the string array resources given
	 * in the resource id extras, optionally saving the expanded version afterwards
	 * (see {@link #EXTRA_SAVE_AFTER_EXPANDING}).
	 */
	static final String ACTION_EXPAND =
			"com.garvario.tamerhussni2016.Audio77590.PlaylistManager.action.EXPAND";

	/** Action to cancel {@link Audio77590_PlaylistManager#ACTION_LOAD} or {@link
	 * Audio77590_PlaylistManager#ACTION_EXPAND}. This takes no extras. */
	static final String ACTION_CANCEL =
			"com.garvario.tamerhussni2016.Audio77590.PlaylistManager.action.CANCEL";

	/** Broadcast action to indicate playlist loaded successfully. */
	static final String BROADCAST_PLAYLIST_LOADED =
			"com.garvario.tamerhussni2016.Audio77590.PlaylistManager.broadcast.PLAYLIST_LOADED";

	/** Broadcast action to indicate playlist not loaded successfully. */
	static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.garvario.tamerhussni2016.Audio77590.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	/** Broadcast action to indicate playlist expanded successfully. */
	static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.garvario.tamerhussni2016.Audio77590.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/** Broadcast action to indicate playlist saved successfully. */
	static final String BROADCAST_PLAYLIST_SAVED =
			"com.garvario.tamerhussni2016.Audio77590.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/** Broadcast action to indicate errors occurred while processing an intent. */
	static final String BROADCAST_ERROR =
			"com.garvario.tamerhussni2016.Audio77590.PlaylistManager.broadcast.ERROR";

	/** Extra containing track resources array id */
	private static final String EXTRA_FILES_RES_ID =
			"com.garvario.tamerhussni2016.PlaylistManager.extra.FILES_RES_ID";

	/** Extra containing title resources array id */
	private static final String EXTRA_TITLES_RES_ID =
			"com.garvario.tamerhussni2016.PlaylistManager.extra.TITLES_RES_ID";

	/** Extra containing description resources array id */
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.garvario.tamerhussni2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/** Extra containing track type resources array id */
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.garvario.tamerhussni2016.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Extra for {@link #BROADCAST_ERROR} and {@link #BROADCAST_PLAYLIST_NOT_LOADED} intents
	 * containing the name of the current status.
	 */
	private static final String EXTRA_STATUS =
			"com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS";

	/** Extra for action intents and for {@link #BROADCAST_PLAYLIST_LOADED},
	 * {@link #BROADCAST_PLAYLIST_NOT_LOADED}, {@link #BROADCAST_PLAYLIST_SAVED} and
	 * {@link #BROADCAST_ERROR} intents containing the playlist filename.
	 */
	private static final String EXTRA_FILENAME =
			"com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME";

	/** Extra for {@link #BROADCAST_PLAYLIST_EXPANDED} and {@link #BROADCAST_ERROR} intents
	 * containing the playlist id.
	 */
	private static final String EXTRA_PLAYLIST_ID =
			"com.garvario.tamerhussni2016.PlaylistManager.extra.PLAYLIST_ID";

	/** Extra to indicate max age of the playlist being loaded. */
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/** <code>true</code> if after expanding the current playlist, the expanded playlist
	 * should also be saved using the filename given in {@link #EXTRA_FILENAME}. */
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.garvario.tamerhussni2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/** Default playlist max age (IE: <code>1 day</code>). */
	private static long defaultPlaylistMaxAgeMillis = (long)86400000;

	/** The last playlist successfully loaded or expanded, or set explicitly. */
	private static Playlist currentPlaylist;

	/** The latest playlist status by this PlaylistManager. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/** The current PlaylistFile if loading or saving a playlist file, or <code>null</code>. */
	private volatile PlaylistFile playlistFile;

	/** The current PlaylistExpander if expanding a playlist. */
	private volatile PlaylistExpander expander;

	/** <code>true</code> if since construction, onStartCommand() received
	 * a CANCEL intent. */
	private volatile boolean cancelled;

	/**
	 * Creates an Audio77590_PlaylistManager.
	 */
	public Audio77590_PlaylistManager() {
		// The name is used for the IntentService worker thread, so every intent is handled one at
		// a time on that single thread.
		super("Audio77590_PlaylistManager");
	} // Audio77590_PlaylistManager()

	/**
	 * Returns the current Playlist.
	 *
	 * @return The current playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	} // getCurrentPlaylist()

	/**
	 * Reads up and returns the Playlist specified by playlistFilename.
	 * The outcome (FRESH, STALE, NOT_FOUND or ERROR_LOADING) is recorded via
	 * {@link #setStatus(PlaylistStatus)}.<br /><br />
	 * Note: the PlaylistFile is minded so that it will be cancelled if necessary in onDestroy().
	 *
	 * @param playlistFilename The filename of the playlist file to load/read.
	 * @param maxAgeMillis The maximum age, in milliseconds, of the playlist being loaded/read,
	 *                     or <code>0</code> or less for no limit.
	 *
	 * @return The playlist read in or <code>null</code>.
	 *
	 * @see PlaylistFile
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxAgeMillis) {
		// A cancelled read leaves the status at LOADING and returns null; the caller
		// tells cancellation apart by checking the cancel flags.
		Playlist playlist = null;
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				final long now = System.currentTimeMillis();
				playlistFile.load(this, playlistFilename);
				if (!(playlistFile.isCancelled() || playlistFile.isFailed())) {
					// Age is measured from the time taken before reading, so a slow read does not
					// add to the age. For example, with the default 86400000 ms limit, a file
					// modified 90000000 ms earlier is stale.
					final long playlistAgeMillis = now - playlistFile.timestamp;
					// A timestamp in the future also counts as stale
					if ((maxAgeMillis > 0) &&
						((playlistAgeMillis < 0) || (playlistAgeMillis > maxAgeMillis))) {
						// A stale playlist is never parsed, so the caller gets null and broadcasts
						// PLAYLIST_NOT_LOADED carrying the STALE status.
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

			} catch (FileNotFoundException fnfex) {
				// FileNotFoundException is a subclass of IOException, so this catch must stay
				// ahead of the general one or missing files would be reported as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioex) {
				ioex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	} // loadPlaylist()

	/**
	 * Returns the status of the last PlaylistManager intent, as stored in the
	 * PlaylistManager's shared preferences.
	 *
	 * @param ctx The context of the calling activity.
	 *
	 * @return The status of the last PlaylistManager intent, or
	 * {@link PlaylistStatus#UNKNOWN} if none is stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The preferences file name must match the one written in setStatus, or clients will
		// always read UNKNOWN.
		final SharedPreferences playlistManagerPrefs =
				ctx.getSharedPreferences("com.garvario.tamerhussni2016.Audio77590.PlaylistManager",
						MODE_PRIVATE);
		final String statusKey = "STATUS";
		if ((playlistManagerPrefs != null) && playlistManagerPrefs.contains(statusKey)) {
			// valueOf throws IllegalArgumentException if the stored name no longer matches a
			// PlaylistStatus constant, for example after a constant is renamed.
			status = PlaylistStatus.valueOf(
					playlistManagerPrefs.getString(statusKey, PlaylistStatus.UNKNOWN.name())
			);
		}
		return status;
	} // getStatus()

	/**
	 * @param playlist The current playlist value.
	 *
	 * @see #getCurrentPlaylist()
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	} // setCurrentPlaylist()

	/**
	 * Saves the given playlist in a {@link PlaylistFile} specified by playlistFilename.
	 * On failure the ERROR_SAVING status is set and an error is broadcast.
	 * The PlaylistFile object is minded so it will be cancelled if applicable in onDestroy().
	 *
	 * @param playlist The playlist to save.
	 * @param playlistFilename The filename of the playlist file to write.
	 *
	 * @see PlaylistFile
	 */
	private void savePlaylist(Playlist playlist, String playlistFilename) {
		// A null or empty filename, or a null playlist, skips the write entirely and is reported
		// as ERROR_SAVING.
		if ((playlist != null) && (playlistFilename != null) && !"".equals(playlistFilename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile != null) {
				try {
					// Now actually save playlist
					playlistFile.save(this, playlistFilename);
					setStatus(PlaylistStatus.SAVED);
					// Notify everyone
					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, playlistFilename);
					Audio77590_PlaylistManager.this.sendBroadcast(intent);
					// The early return keeps the success path from reaching the ERROR_SAVING
					// status and broadcast below.
					return;
				} catch (IOException ioex) {
					ioex.printStackTrace();
					// Fall through into ERROR_SAVING
				}
			} else {
				return;
			} // playlistFile
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFilename, null);
	} // savePlaylist()

	/**
	 * Sets new/current status and saves it so clients can query it.
	 * @param newStatus The new status
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// The in-memory status is updated before the write, so broadcastError and onDestroy see
		// the new value even if the preferences cannot be obtained.
		status = newStatus;
		final SharedPreferences playlistManagerPrefs =
				getSharedPreferences("com.garvario.tamerhussni2016.Audio77590.PlaylistManager",
						MODE_PRIVATE);
		final String statusKey = "STATUS";
		if (playlistManagerPrefs != null) {
			final SharedPreferences.Editor editor = playlistManagerPrefs.edit();
			if (editor != null) {
				editor.putString(statusKey, newStatus.name());
				// commit() writes synchronously, so the status is on disk before any broadcast
				// that follows, and a client reacting to that broadcast reads the same status.
				editor.commit();
			}
		}
	} // setStatus()

	/**
	 * Broadcasts error info, including the current status, back to the requesting activity.
	 * Null arguments are left out of the broadcast intent.
	 * @param filename The playlist filename, or <code>null</code>.
	 * @param id The playlist id, or <code>null</code>.
	 */
	private void broadcastError(String filename, String id) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is read at send time, so callers must call setStatus before calling this
		// method.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (id != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		sendBroadcast(intent);
	} // broadcastError()

	/**
	 * @return <code>true</code> if status is {@link PlaylistStatus#EXPANDING}.
	 *
	 * @param ctx The context of the caller.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		return getStatus(ctx) == PlaylistStatus.EXPANDING;
	} // isExpanding()

	/**
	 * @param ctx The context of the caller.
	 *
	 * @return True if the playlist status is either LOADING, or EXPANDING.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = getStatus(ctx);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	} // isLoadingOrExpanding()

	/**
	 * @param ctx The context of the caller.
	 *
	 * @return True if the playlist status is either SAVING, or EXPANDING.
	 */
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = getStatus(ctx);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	} // isSavingOrExpanding()

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancel any pending or running tasks, except while saving
		if ((status != PlaylistStatus.SAVING) &&
			(playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning())) {
			// The task is cancelled by assigning its state directly rather than by a method call,
			// as onStartCommand also does.
			playlistFile.state = TaskState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();

	} // onDestroy()

	/**
	 * Handles an intent and runs it to completion.<br /><br />
	 * All appropriate broadcast notifications are made.
	 *
	 * @param intent The intent received from calling activity.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra falls back to the one-day default. Passing 0 or a negative value
				// turns off the staleness check.
				final long maxAgeMillis =
						intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, defaultPlaylistMaxAgeMillis);

				if ((playlistFilename == null) || "".equals(playlistFilename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
				} else {
					final Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillis);
					// Any of the three cancel signals wins over a successful load, so a playlist
					// read just before a cancel is discarded and currentPlaylist is left
					// unchanged.
					if (cancelled ||
						(playlistFile != null) && playlistFile.isCancelled() ||
						(expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFilename, null);
					} else if (playlist != null) {
						// Notify everyone playlist has been loaded
						final Intent intent2 = new Intent();
						intent2.setAction(BROADCAST_PLAYLIST_LOADED);
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						if (playlist != null) {
							Audio77590_PlaylistManager.setCurrentPlaylist(playlist);
							intent2.putExtra(EXTRA_FILENAME, playlistFilename);
						}
						Audio77590_PlaylistManager.this.sendBroadcast(intent2);
					} else {
						// Notify everyone playlist has not been loaded
						final Intent intent2 = new Intent();
						intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						intent2.putExtra(EXTRA_STATUS, status.name());
						intent2.putExtra(EXTRA_FILENAME, playlistFilename);
						Audio77590_PlaylistManager.this.sendBroadcast(intent2);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					final String playlistId = playlist.getId();
					// A missing resource id extra stays 0, and getStringArray(0) throws
					// Resources.NotFoundException, which this method does not catch.
					int filesResId = 0, titlesResId = 0, descriptionsResId = 0, trackTypesResId = 0;
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename makes this check pass, so saving still depends on the
					// boolean extra. savePlaylist then rejects the null filename with
					// ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(playlistFilename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					boolean isPlaylistNull = false;
					// The cancelled flag is never reset once set, so every later EXPAND on this
					// service instance is reported as cancelled until the instance is recreated.
					if (cancelled) {
						isPlaylistNull = true;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					} else if (playlist != null) {
						final Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								final String[] allFiles =
									res.getStringArray(filesResId);
								// All four arrays are passed together to setTracks, so they are
								// expected to line up index by index.
								final String[] allTitles =
										res.getStringArray(titlesResId);
								final String[] allDescriptions =
										res.getStringArray(descriptionsResId);
								final String[] allTrackTypes =
										res.getStringArray(trackTypesResId);
								playlist =
									expander.
										setTracks(playlist.getTracks()).
										setHistory(playlist.getHistory()).
										setSettings(playlist.getSettings()).
										setStatistics(playlist.getStatistics()).
										setTracks(
											allFiles, allTitles, allDescriptions, allTrackTypes
										).
										build();
							} else {
								isPlaylistNull = true;
							}
						} else {
							isPlaylistNull = true;
						}
					} else {
						// Fall through into ERROR_EXPANDING
						isPlaylistNull = true;
					}
					if (isPlaylistNull) {
						playlist = null;
					}
					// This checks the expander's own cancel state, because a cancel that arrives
					// during build() shows up only there.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// The cancelled status has already been set and broadcast above.
					} else if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Notify everyone playlist has been expanded
						final Intent intent2 = new Intent();
						intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						if (playlist != null) {
							Audio77590_PlaylistManager.setCurrentPlaylist(playlist);
							intent2.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
						}
						Audio77590_PlaylistManager.this.sendBroadcast(intent2);
						// Saving happens only after the EXPANDED broadcast and the currentPlaylist
						// update, so a failed save still leaves the expanded playlist as current.
						if (saveAfterExpanding) {
							savePlaylist(playlist, playlistFilename);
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
				// savePlaylist sets SAVING again, so this first call only makes the status visible
				// earlier.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, playlistFilename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Don't really need to do anything here as onStartCommand handles cancelling
			}
		}
	} // onHandleIntent()

	/**
	 * Overridden to handle cancel requests as soon as they arrive, cancelling both
	 * playlist loading/saving and expanding, rather than queueing them behind the
	 * running intent.
	 *
	 * @param intent  The intent to execute.
	 * @param flags   See{@link #START_FLAG_REDELIVERY} and
	 *                {@link #START_FLAG_RETRY}.
	 * @param startId The startId for {@link #stopSelf(int)}.
	 *
	 * @return The return value indicates what semantics the system should
	 * use for the service's current started state.  It may be one of the
	 * constants associated with the {@link #START_CONTINUATION_MASK} bits.
	 * See the {@link IntentService} class documentation for a list of
	 * possibilities.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// This runs on the main thread while onHandleIntent runs on the worker, which is
				// why these fields are volatile.
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf() drops the intents still queued, and the running intent stops only
				// when its task notices the cancellation.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	} // onStartCommand()

} // end of Audio77590_PlaylistManager class
