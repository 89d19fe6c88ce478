/*
 * Carries out load, expand and save requests for playlists, one at a time on the IntentService
 * worker thread, and announces every result with a broadcast. Each state change is stored in the
 * status field and committed to a private SharedPreferences file, which the static readStatus
 * helpers read so other components can follow progress. The static currentPlaylist is the shared
 * hand-off: loads and expands that succeed write it, and expands and saves take their input from
 * it. CANCEL is intercepted in onStartCommand, which sets flags and cancels tasks that the worker
 * checks after loading and around expanding.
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

public class Audio77521_PlaylistManager extends IntentService {

	/**
	 * Visible to all instances and to package code through the static getter and setter. It
	 * changes only on a successful load or expand, just before the matching broadcast is sent.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Refers to the file task for the load or save now running. It is volatile because the main
	 * thread can mark it cancelled while the worker uses it.
	 */
	private volatile PlaylistFile playlistFile = null;
	private volatile PlaylistExpander expander = null;
	/**
	 * Tracks the last status passed to setStatus. The error and not-loaded broadcasts send this
	 * field, so it must be set before they are called.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only a CANCEL in onStartCommand sets this, and nothing here resets it. Any LOAD or EXPAND
	 * handled later by the same instance is therefore reported as cancelled.
	 */
	private volatile boolean cancelled = false;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Audio77521_PlaylistManager() {
		super("Audio77521_PlaylistManager");
	}

	/**
	 * Returns the playlist only for a load that was not cancelled, did not fail and is within the
	 * age limit. Every other case returns null with status STALE, NOT_FOUND or ERROR_LOADING,
	 * except a cancelled load, which keeps LOADING.
	 */
	private Playlist loadPlaylist(String aFileName, long maxAgeInMillisecs) {
		Playlist p = null;
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// Taking the time first measures age from the request start, not from the end of a
				// slow read.
				long atLoadingStart = System.currentTimeMillis();

			    	playlistFile.load(this, aFileName);
			    	if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
			    		// a non-positive maximum age accepts any stored playlist
			    		long ageInMillisecs = atLoadingStart - playlistFile.timestamp;
			    		// Example with a limit of 60000: a timestamp 45000 ms before the start
			    		// gives age 45000, which is FRESH. A timestamp 90000 ms before is STALE,
			    		// and a timestamp after the start gives a negative age, which is also
			    		// STALE.
			    		if (maxAgeInMillisecs <= 0
				    			|| ((ageInMillisecs >= 0) && (ageInMillisecs <= maxAgeInMillisecs))) {
			    			p = playlistFile.getPlaylist(this);
			    			setStatus(PlaylistStatus.FRESH);
			    		}
			    		else {
			    			setStatus(PlaylistStatus.STALE);
			    		}
			    	}
			    	else if (playlistFile.isFailed()) {
			    		setStatus(PlaylistStatus.ERROR_LOADING);
			    	}
			} catch (FileNotFoundException e) {
				// The FileNotFoundException catch must precede the IOException catch, because Java
				// does not allow a subclass catch after its superclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return p;
	}
	
	/**
	 * Returns the status that setStatus committed to the shared preferences file, or UNKNOWN if
	 * none is stored. valueOf throws IllegalArgumentException for text that names no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctxWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences = ctxWrapper.getSharedPreferences(
				"com.garvario.tamerhussni2016.Audio77521.PlaylistManager",
				Context.MODE_PRIVATE
		);
		if ((preferences != null) && preferences.contains("STATUS")) {
			status = PlaylistStatus.valueOf(
					preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name())
			);
		}
		
		return status;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio77521_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	/**
	 * The write is skipped when the playlist is null or the name is null or empty, and control
	 * falls through to ERROR_SAVING. Success returns early, so the error path is reached only on
	 * rejection or IOException.
	 */
	private void savePlaylist(Playlist aPlaylist, String aFileName) {
		if ((aPlaylist != null)
				&& (aFileName != null) && !"".equals(aFileName)) {
			// onDestroy does not cancel the file task while status is SAVING, so an ongoing write
			// is allowed to complete.
			setStatus(PlaylistStatus.SAVING);

			// Pointing the field at the new task makes a CANCEL during the save act on this file
			// rather than on one from an earlier load.
			playlistFile = new PlaylistFile(aPlaylist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, aFileName);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(aFileName);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(aFileName, null);
	}
	
	private void broadcastPlaylistSaved(String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(
				"com.garvario.tamerhussni2016.Audio77521.PlaylistManager.broadcast.PLAYLIST_SAVED"
		);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(
				"com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME",
				fileName
		);
		sendBroadcast(broadcastIntent);
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences preferences = getSharedPreferences(
				"com.garvario.tamerhussni2016.Audio77521.PlaylistManager",
				Context.MODE_PRIVATE
		);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit is synchronous, so by the time a broadcast follows a setStatus call,
				// readStatus already returns the new value.
				editor.commit();
			}
		}
	}

	/**
	 * The current status name is always included, so receivers can tell which stage failed. The
	 * file name and playlist id are attached only when they are non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(
				"com.garvario.tamerhussni2016.Audio77521.PlaylistManager.broadcast.ERROR"
		);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(
				"com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS",
				status.name()
		);
		if (fileName != null) {
			broadcastIntent.putExtra(
					"com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME",
					fileName
			);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(
					"com.garvario.tamerhussni2016.PlaylistManager.extra.PLAYLIST_ID",
					playlistId
			);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * These checks read the persisted status, so any component with a context can query progress
	 * without a reference to the service.
	 */
	static boolean isExpanding(ContextWrapper ctxWrapper) {
		return (Audio77521_PlaylistManager.readStatus(ctxWrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctxWrapper) {
		PlaylistStatus status = Audio77521_PlaylistManager.readStatus(ctxWrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper ctxWrapper) {
		PlaylistStatus status = Audio77521_PlaylistManager.readStatus(ctxWrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * A pending or running load is stopped by setting its state, but not while status is SAVING. A
	 * pending or running expander is always cancelled.
	 */
	@Override
	public void onDestroy() {
		if ((status != PlaylistStatus.SAVING) && (playlistFile != null)
				&& (playlistFile.isPending() || playlistFile.isRunning()))
				playlistFile.state = TaskState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}
	
	/**
	 * The worker thread processes queued intents one by one, in arrival order.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.garvario.tamerhussni2016.Audio77521.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is committed before anything else, so pollers see it during the read and
				// even when the name check fails immediately.
				setStatus(PlaylistStatus.LOADING);
				final String aFileName = intent.getStringExtra(
						"com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME"
				);
				// Used only when the extra is missing. Zero or a negative value from the caller
				// accepts a stored playlist of any age.
				final long maxAgeInMillisecs = intent.getLongExtra(
						"com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L
				);
				// A null name produces an ERROR_LOADING broadcast without a FILENAME extra. An
				// empty name still puts an empty FILENAME extra in the broadcast.
				if ((aFileName == null) || "".equals(aFileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(aFileName, null);
					return;
				}
				
				Playlist aPlaylist = loadPlaylist(aFileName, maxAgeInMillisecs);
				// If any of the three cancel markers is set, the outcome is CANCELLED_LOADING and
				// a loaded playlist is dropped, leaving currentPlaylist unchanged.
				if (!cancelled && !((playlistFile != null) && playlistFile.isCancelled())
						&& !((expander != null) && expander.isCancelled())) {
					if (aPlaylist != null) {
						broadcastPlaylistLoaded(aPlaylist, aFileName);
					}
					else {
						// The STATUS extra, which loadPlaylist set, tells the receiver why nothing
						// was loaded.
						broadcastPlaylistNotLoaded(aFileName);
					}
				}
				else {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(aFileName, null);
				}
			}
			else if ("com.garvario.tamerhussni2016.Audio77521.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expand needs the shared playlist to be set by an earlier load or by
				// setCurrentPlaylist. Without it the result is ERROR_EXPANDING with no id or file
				// name.
				Playlist basePlaylist = Audio77521_PlaylistManager.currentPlaylist;
				if (basePlaylist != null) {
					final String basePlaylistId = basePlaylist.getId();
					// The four resource-id extras default to 0. getStringArray throws
					// Resources.NotFoundException for an id it cannot resolve, so valid
					// string-array ids are required.
					final int midiFilesResourceId = intent.getIntExtra(
							"com.garvario.tamerhussni2016.PlaylistManager.extra.FILES_RES_ID",
							0
					);
					final int midiTitlesResourceId = intent.getIntExtra(
							"com.garvario.tamerhussni2016.PlaylistManager.extra.TITLES_RES_ID",
							0
					);
					final int midiDescriptionsResourceId = intent.getIntExtra(
							"com.garvario.tamerhussni2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							0
					);
					final int midiTypesResourceId = intent.getIntExtra(
							"com.garvario.tamerhussni2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							0
					);
					final String fileNameToSaveTo = intent.getStringExtra(
							"com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME"
					);
					// Only an empty-string name forces this to false. A null name keeps the flag's
					// value, and savePlaylist then rejects it with ERROR_SAVING.
					final boolean saveAfterExpanding = (
							("".equals(fileNameToSaveTo))	? false :
								intent.getBooleanExtra(
									"com.garvario.tamerhussni2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false
								)
					);
					Playlist expandedPlaylist = null;
					// This early cancel check comes before any expander exists, so it only reports
					// the cancel.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.getId());
						return;
					}
					else if (basePlaylist != null) {
						Resources resources = this.getResources();
						if (resources != null) {
							// The expander goes into the field before build, so a CANCEL or
							// onDestroy during the build can cancel it.
							expander = new PlaylistExpander(
								basePlaylist.getId(),
								basePlaylist.getTitle()
							);
							if (expander != null) {
								String[] midiFiles = resources.getStringArray(midiFilesResourceId);
								String[] midiTitles = resources.getStringArray(midiTitlesResourceId);
								String[] midiDescriptions = resources.getStringArray(midiDescriptionsResourceId);
								String[] midiTypes = resources.getStringArray(midiTypesResourceId);
								// The base description, creation time, tracks and current index
								// are copied first, then the four resource arrays are given as
								// tracks. A null from build leads to ERROR_EXPANDING below.
								expandedPlaylist = expander
										.setDescription(basePlaylist.getDescription())
										.setCreationTime(basePlaylist.getDate())
										.setTracks(basePlaylist.getTracks())
										.setCurrentTrack(basePlaylist.getCurrentIndex())
										.setTracks(midiFiles, midiTitles, midiDescriptions, midiTypes)
										.build();
							}
						}
					}
					// A cancel overrides a finished build, so the expanded playlist is thrown away
					// in that case.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylistId);
						return;
					}
					// EXPANDED is broadcast first, which also updates currentPlaylist. Any save
					// after that reports through its own broadcast.
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						broadcastPlaylistExpanded(expandedPlaylist);
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, fileNameToSaveTo);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, basePlaylistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.garvario.tamerhussni2016.Audio77521.PlaylistManager.action.SAVE".equals(action)) {
				// The save uses currentPlaylist as it stands when this intent is processed.
				setStatus(PlaylistStatus.SAVING);
				final String aFileName = intent.getStringExtra(
						"com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME"
				);
				savePlaylist(Audio77521_PlaylistManager.currentPlaylist, aFileName);
			}
			else if ("com.garvario.tamerhussni2016.Audio77521.PlaylistManager.action.CANCEL".equals(action)) {
				// onStartCommand has already handled the cancel, so the queued copy of the intent
				// ends here.
				return;
			}
		}
	}

	/**
	 * The static playlist is set before sending, so receivers that call getCurrentPlaylist see the
	 * new value. The broadcast carries only the file name.
	 */
	private void broadcastPlaylistLoaded(Playlist aPlaylist, String fileName) {
		if (aPlaylist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(
					"com.garvario.tamerhussni2016.Audio77521.PlaylistManager.broadcast.PLAYLIST_LOADED"
			);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			Audio77521_PlaylistManager.currentPlaylist = aPlaylist;
			broadcastIntent.putExtra(
					"com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME",
					fileName
			);
			sendBroadcast(broadcastIntent);
		}
	}

	private void broadcastPlaylistNotLoaded(String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(
				"com.garvario.tamerhussni2016.Audio77521.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
		);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(
				"com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS",
				status.name()
		);
		broadcastIntent.putExtra(
				"com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME",
				fileName
		);
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Like the load broadcast, it updates the shared playlist before sending, but it identifies
	 * the playlist by its id.
	 */
	private void broadcastPlaylistExpanded(Playlist aPlaylist) {
		if (aPlaylist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(
					"com.garvario.tamerhussni2016.Audio77521.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
			);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			Audio77521_PlaylistManager.currentPlaylist = aPlaylist;
			broadcastIntent.putExtra(
					"com.garvario.tamerhussni2016.PlaylistManager.extra.PLAYLIST_ID",
					aPlaylist.getId()
			);
			sendBroadcast(broadcastIntent);
		}
	}
	
	/**
	 * This runs on the main thread before the intent is queued, so a cancel acts right away
	 * instead of waiting for the current work to finish. super still queues the intent afterwards.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.garvario.tamerhussni2016.Audio77521.PlaylistManager.action.CANCEL".equals(action)) {
				// The flag is set before the tasks are cancelled, so the checks in onHandleIntent
				// after loading find at least one cancel marker.
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
